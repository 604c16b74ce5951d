// Stub: a small working replacement for the maker's process library, which no registry serves.
package com._1c.chassis.gears.process;

import java.util.function.Function;

/**
 * Result of a finished command: its exit code, or the error that kept it from starting.
 */
public interface IRoutineResult {
    /**
     * @param mapper turns the start error into the exception to throw
     * @return the exit code
     * @throws E if the process could not be started
     */
    <E extends Exception> int code(Function<Throwable, E> mapper) throws E;
}
