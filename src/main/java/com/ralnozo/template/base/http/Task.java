package com.ralnozo.template.base.http;

/**
 * A unit of work handed out by a TaskHolder.
 */
public interface Task {
}
