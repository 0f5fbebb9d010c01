/*
 * Produces a Task from an input of type W, and nextHolder lets holders link into a chain.
 */
package com.ralnozo.template.base.http;

public abstract class TaskHolder<W> {

    TaskHolder nextHolder;

    public abstract Task getTask(W w);


}
