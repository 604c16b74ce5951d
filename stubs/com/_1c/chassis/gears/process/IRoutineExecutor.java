// Stub: a small working replacement for the maker's process library, which no registry serves.
package com._1c.chassis.gears.process;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.event.Level;

/**
 * Runs an OS command and waits for it to finish.
 */
public interface IRoutineExecutor {
    /**
     * Runs the command.
     *
     * @return the exit code, or the error that kept the process from starting
     */
    IRoutineResult exec() throws IOException, InterruptedException;

    /**
     * Builder of {@link IRoutineExecutor}.
     */
    interface Builder {
        /** Logger that receives the process's output. */
        Builder logger(Logger logger);

        /** Program and its arguments. */
        Builder command(List<String> command);

        /** Level at which each line of the output and error is logged. */
        Builder outErrLogLevel(Level level);

        IRoutineExecutor build();
    }
}
