/*
 * Turns relative timer expressions such as "+1d+2h" into a millisecond offset, and can add that
 * offset to a given base date. parse walks the string once as a small state machine: a '+', then
 * digits, then one unit letter, repeated as many times as needed. isUnit picks out the unit
 * letters, and getTime turns each number-and-unit term into milliseconds, which parse adds to a
 * running total.
 */
package com.torrovo.nxj.bpm.engine.scheduling.basic;

import java.util.Date;

/**
 * Process a schedule expression for a timer.
 * Used to convert expressions such as "+1d+2h" into durations in milliseconds.
 */

public class ScheduleExpression {

  /**
   * The exact string "now" is matched before any parsing and means an offset of zero.
   */
  public static final String NOW = "now";

    /**
     * States of the parser in parse; the loop runs until END is reached.
     */
    protected static final int GET_PLUS         = 1;
    protected static final int START_NUMBER     = 2;
    protected static final int GET_NUMBER_OR_UNIT = 3;
    protected static final int END              = 4;

    protected static final char SECONDS  = 's';
    protected static final char MINUTES  = 'm';
    protected static final char HOURS    = 'h';
    protected static final char HOURS_CAPITAL = 'H';
    protected static final char DAYS     = 'd';
    protected static final char WEEKS    = 'w';

    /**
     * Milliseconds per unit, each built from the one before; for example, a week is 1000 * 60 * 60
     * * 24 * 7 = 604,800,000.
     */
    protected static final long MSECS_PER_SECOND  = 1000L;
    protected static final long MSECS_PER_MINUTE  = MSECS_PER_SECOND * 60L;
    protected static final long MSECS_PER_HOUR    = MSECS_PER_MINUTE * 60L;
    protected static final long MSECS_PER_DAY     = MSECS_PER_HOUR   * 24L;
    protected static final long MSECS_PER_WEEK    = MSECS_PER_DAY    * 7L;
    
    public static long parse(String string)
      throws ExpressionFormatException
    {
      if (string == null)
        throw new ExpressionFormatException("Expression was null");
      if (string.length() == 0)
        throw new ExpressionFormatException("Expression was an empty string");
            
        if (string.equals(NOW))
            return 0L;

        // Running sum of every completed term, for example 86,400,000 after "+1d".
        long totalDuration = 0;

        int stringLength = string.length();
        int offset       = 0;
        char c = '\0';
        StringBuffer numberBuf = null;

        int state = GET_PLUS;
        while (state != END) {
            // Running out of input in any state but END means the expression stopped part way
            // through. Examples are "+", "+5" (no unit), or "+1d+" (a trailing plus).
            if (offset >= stringLength)
                throw new ExpressionFormatException(string, offset, "incomplete expression");
            switch (state) {
                case GET_PLUS :
                    c = string.charAt(offset);
                    if (c == '+') {
                        ++offset;
                        state = START_NUMBER;
                    } else {
                        throw new ExpressionFormatException(string, offset, "expected +, got " + c);
                    }
                    break;
                case START_NUMBER :
                    c = string.charAt(offset);
                    if (Character.isDigit(c)) {
                        // A new buffer is started for each term, so the digits of earlier terms
                        // are not carried over.
                        numberBuf = new StringBuffer(); 
                        numberBuf.append(c);
                        ++offset;
                        state = GET_NUMBER_OR_UNIT;
                    } else {
                        throw new ExpressionFormatException(string, offset, "expected digit, got " + c);
                    }
                    break;
                case GET_NUMBER_OR_UNIT :
                    c = string.charAt(offset);
                    long t;
                    if (Character.isDigit(c)) {
                        numberBuf.append(c);
                        ++offset;
                        state = GET_NUMBER_OR_UNIT;
                    } else if (isUnit(c)) {
                        try {
                            // Long.parseLong throws NumberFormatException when the digit run is
                            // too large for a long. That is reported here with the offending
                            // digits.
                            t = getTime(numberBuf.toString(), c);
                        } catch (NumberFormatException e) {
                            throw new ExpressionFormatException(string, offset, "expected number, got " + numberBuf.toString());
                        }

                        totalDuration += t;
                        ++offset;
                        // The expression may end only right after a unit letter. Trace "+1d+2h":
                        // the 'd' at offset 2 adds 86,400,000 and moves back to GET_PLUS, then the
                        // 'h' at offset 5 adds 7,200,000. Offset 6 equals the length, so the
                        // result is 93,600,000.
                        if (offset == stringLength)
                            state = END;
                        else
                            state = GET_PLUS;
                    } else {
                        throw new ExpressionFormatException(string, offset, "expected digit or unit, got " + c);
                    }
                default :
            }
        }

        return totalDuration;
    }

    /**
     * Adds the parsed offset to now's millisecond time, so "now" returns a date equal to the given
     * one.
     */
    public static Date getDateFromNow(String expression, Date now)
      throws ExpressionFormatException
    {
      return new Date(now.getTime() + parse(expression));
    }

    /**
     * Matching is case-sensitive: 'H' is the only capital letter accepted, so 'M' or 'D' are
     * rejected.
     */
    protected static boolean isUnit(char c) {
        switch (c) {
            case SECONDS :
            case MINUTES :
            case HOURS :
            case HOURS_CAPITAL :
            case DAYS :
            case WEEKS :
                return true;
        }

        return false;
    }

    /**
     * Multiplies the parsed digits by the size of the unit, for example "3" with 'm' gives
     * 180,000.
     */
    protected static long getTime(String digits, char unit)
            throws NumberFormatException
    {
        long t = 0;
        switch (unit) {
            case SECONDS : t = Long.parseLong(digits) * MSECS_PER_SECOND;
                break;
            case MINUTES : t = Long.parseLong(digits) * MSECS_PER_MINUTE;
                break;
            case HOURS :
            case HOURS_CAPITAL :
                t = Long.parseLong(digits) * MSECS_PER_HOUR;
                break;
            case DAYS    : t = Long.parseLong(digits) * MSECS_PER_DAY;
                break;
            case WEEKS   : t = Long.parseLong(digits) * MSECS_PER_WEEK;
            default      :
        }

        return t;
    }
}
