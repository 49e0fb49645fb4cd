package com.torrovo.nxj.bpm.engine.scheduling.basic;

/*-----

Class:      ExpressionFormatException

Description:
    This class manages exceptions while the format of a timer calendar expression is checked.

----- */


public class ExpressionFormatException
extends Exception
{
/*-----

    Method: ExpressionFormatException

    Parameters:
    message - Description of the problem

    Description: Constructor with a plain message.

    Return value:

----- */
	public ExpressionFormatException(String message)
	{
		super(message);
	}


/*-----

    Method: ExpressionFormatException

    Parameters:
    exprSrc - The expression containing the format problem
    offset - Position of the problem with the expression
    exprProb - Explanation of what was found and expected

    Description: Constructor for instances with a calendar expression format problem.

    Return value:

----- */
	public ExpressionFormatException(String exprSrc, int offset, String exprProb)
	{
		// Builds, for example, "Error parsing expression 'a b' char 2: expected digit". offset is
		// printed as given and is not checked against the expression length.
		super("Error parsing expression '" + exprSrc + "'" + " char " + offset + ": " + exprProb);
	}


}
