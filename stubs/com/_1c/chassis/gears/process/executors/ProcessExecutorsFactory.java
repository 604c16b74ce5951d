// Stub: a small working replacement for the maker's process library, which no registry serves.
package com._1c.chassis.gears.process.executors;

import com._1c.chassis.gears.process.IProcessExecutorsFactory;
import com._1c.chassis.gears.process.IRoutineExecutor;
import com._1c.chassis.gears.process.IRoutineResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.event.Level;

/**
 * Runs commands with {@link ProcessBuilder}, logging their output and error line by line.
 */
public class ProcessExecutorsFactory implements IProcessExecutorsFactory {
    @Override
    public IRoutineExecutor.Builder routineExecutorBuilder() {
        return new RoutineExecutorBuilder();
    }

    private static class RoutineExecutorBuilder implements IRoutineExecutor.Builder {
        private Logger logger;
        private List<String> command;
        private Level level;

        @Override
        public IRoutineExecutor.Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        @Override
        public IRoutineExecutor.Builder command(List<String> command) {
            this.command = new ArrayList<>(command);
            return this;
        }

        @Override
        public IRoutineExecutor.Builder outErrLogLevel(Level level) {
            this.level = level;
            return this;
        }

        @Override
        public IRoutineExecutor build() {
            return () -> {
                Process process;
                try {
                    process = new ProcessBuilder(command).redirectErrorStream(true).start();
                } catch (IOException e) {
                    return new Result(0, e);
                }
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
                    reader.lines().forEach(line -> logger.atLevel(level).log(line));
                }
                return new Result(process.waitFor(), null);
            };
        }
    }

    private static class Result implements IRoutineResult {
        private final int code;
        private final Throwable error;

        Result(int code, Throwable error) {
            this.code = code;
            this.error = error;
        }

        @Override
        public <E extends Exception> int code(Function<Throwable, E> mapper) throws E {
            if (error != null) {
                throw mapper.apply(error);
            }
            return code;
        }
    }
}
