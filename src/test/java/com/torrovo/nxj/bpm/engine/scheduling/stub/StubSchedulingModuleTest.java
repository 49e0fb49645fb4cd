/*
 * Sets TimerService.properties to name StubSchedulingModule as the scheduling module, then checks
 * that each of the thirteen timer commands sent to TimerService comes back with code 200.
 */
package com.torrovo.nxj.bpm.engine.scheduling.stub;

import static org.junit.Assert.assertEquals;

import com.torrovo.nxj.bpm.engine.BPMProperties;
import com.torrovo.nxj.bpm.engine.services.ServiceRequestObj;

import org.junit.Test;

/**
 * The timer service with the stub scheduling module answers every command.
 */
public class StubSchedulingModuleTest {

    @Test
    public void everyCommandAnswers200() {
        BPMProperties.getProperties("TimerService.properties")
            .setProperty("scheduling.module", StubSchedulingModule.class.getName());
        String[] commands = { "timer_start", "timer_pause", "timer_resume", "timer_is_started",
            "timer_add", "timer_remove", "timer_remove_all", "timer_pause_timer", "timer_resume_timer",
            "timer_calendar_add", "timer_calendar_remove", "timer_get_calendar", "timer_ping" };
        for (int i = 0; i < commands.length; i++) {
            // The command doubles as the assertion message, so a failure names the command that
            // did not answer 200.
            assertEquals(commands[i], 200, new ServiceRequestObj(commands[i], "").send("TimerService").getCodeNumber());
        }
    }
}
