/*
 * Polls a value at a fixed period for a limited time and reports the first change. start puts the
 * observer in the shared observers table, records the initial value and the deadline, and
 * schedules a DelayedAction. Each run either expires, reschedules when the value is unchanged, or
 * calls onValueChanged once and stops. cancelAll cancels every observer still in the table.
 */
package com.obvobex.sdk;

import java.util.Date;
import java.util.Hashtable;

public abstract class TimedObserver<T extends Comparable>
{
    /**
     * Keyed by hashCode, so two observers with equal hash codes overwrite each other's entry.
     */
    public static Hashtable<Integer, TimedObserver> observers = new Hashtable<Integer, TimedObserver>();

    public T value;
    public DelayedAction action;

    public Date startTime;
    public Date endTime;
    public int period;
    public int duration;

    public boolean started;

    public TimedObserver (int duration, int period)
    {
        MIBLog.traceEnter("MIBObserver");

        this.period = period;
        this.duration = duration;
    }


    abstract void onValueChanged (T value);
    abstract void onExpired ();
    protected abstract T fetchValue ();

    /**
     * Copies the values first because cancel removes each observer from the table during the loop.
     */
    public static synchronized void cancelAll ()
    {
        if (observers == null)
        {
            return;
        }

        Object[] observerCollection = observers.values().toArray();
        for(Object observer: observerCollection)
        {
            ((TimedObserver<?>)observer).cancel();
        }
    }

    /**
     * Returns false on every later call, since action stays set after the first schedule, even
     * once cancelled.
     */
    public boolean start ()
    {
        MIBLog.traceEnter("MIBObserver");

        if (this.action != null)
        {
            MIBLog.logInfo("MIBObserver", "Already started");
            return false;
        }

        this.schedule();

        return true;
    }

    private void schedule ()
    {
        observers.put(this.hashCode(), this);

        this.startTime = new Date();
        // duration is added as milliseconds, so a duration of 5000 puts endTime five seconds after
        // startTime.
        this.endTime = MIBHelpers.addMillisecondsToDate(this.startTime, this.duration);
        this.value = this.fetchValue();

        this.action = new DelayedAction(new MIBRunnableTask()
        {
            @Override
            public void run()
            {
                // The deadline is checked before fetching, so a run after endTime reports expiry
                // even if the value has changed.
                if (new Date().compareTo(endTime) > 0)
                {
                    onExpired();
                    action.cancel();
                    return;
                }

                T newValue = fetchValue();
                T oldValue = value;
                value = newValue;

                if (oldValue == null && newValue == null)
                {
                    // same value
                    action.reschedule();
                    return;
                }

                if (oldValue != null && oldValue.equals(newValue))
                {
                    // same value
                    action.reschedule();
                    return;
                }

                // Reached only when the value differs from the last one, including a change from
                // null. After onValueChanged the action is cancelled, so each start reports at
                // most one change.
                if (oldValue == null && newValue != null || oldValue != null && !oldValue.equals(newValue))
                {
                    onValueChanged(newValue);

                    started = true;
                    action.cancel();
                    return;
                }
            }
        }, this.period);
    }

    /**
     * Removes the table entry and stops the action; on an observer that was never started, it only
     * logs an error.
     */
    public void cancel ()
    {
        MIBLog.traceEnter("MIBObserver");

        observers.remove(this.hashCode());
        if (this.action != null)
        {
            this.action.cancel();
        }
        else
        {
            MIBLog.logError("MIBObserver", "_delayedAction is null, cannot cancel it.");
        }
    }

}
