// Stub: a small working replacement for the maker's process library, which no registry serves.
package com._1c.chassis.gears.process;

/**
 * Creates executors of OS processes.
 */
public interface IProcessExecutorsFactory {
    /**
     * Returns a builder of an executor that runs a command to its end.
     */
    IRoutineExecutor.Builder routineExecutorBuilder();
}
