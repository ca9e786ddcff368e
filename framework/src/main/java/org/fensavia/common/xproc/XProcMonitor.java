package org.fensavia.common.xproc;

/**
 * The run of a pipeline, as the Java steps of that run see it. Messages of a run go through the
 * engine's log.
 */
public interface XProcMonitor {
}
