/*
 * Adapts a Kotlin function, which must be a ResultHandler, into an androidx.lifecycle Observer
 * that passes each changed value straight to it. Equality and hash code are delegated to the
 * wrapped handler, so two wrappers around equal handlers are equal. Every branch of each kind
 * switch runs the same code, so kind does not change behaviour.
 */
package app.background;

import androidx.lifecycle.Observer;

import app.devices.ResultHandler;
import kotlin.Function;
import kotlin.jvm.functions.Function1;

public final class ForwardingObserver implements Observer<Object> {
    public final int kind;

    /**
     * Declared as Function1 but cast to ResultHandler wherever it is used, so a target of any
     * other class throws ClassCastException on first use.
     */
    public final Function1 target;

    public ForwardingObserver(Function1 target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                ((ResultHandler) this.target).invoke(value);
                break;
            default:
                ((ResultHandler) this.target).invoke(value);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        switch (this.kind) {
            case 0:
                // Only another ForwardingObserver can be equal; any other Observer, or a
                // non-Observer, breaks out to return false.
                if (!(obj instanceof Observer)) {
                    break;
                } else {
                    if (!(obj instanceof ForwardingObserver)) {
                        break;
                    } else {
                        Function liveValue = ((ForwardingObserver) obj).unwrap();
                        // Compares this handler with the other wrapper's unwrapped handler, so
                        // equality rests on ResultHandler.equals and ignores kind.
                        return ((ResultHandler) this.target).equals(liveValue);
                    }
                }
            default:
                if (!(obj instanceof Observer)) {
                    break;
                } else {
                    if (!(obj instanceof ForwardingObserver)) {
                        break;
                    } else {
                        Function liveValue = ((ForwardingObserver) obj).unwrap();
                        return ((ResultHandler) this.target).equals(liveValue);
                    }
                }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        switch (this.kind) {
            case 0:
                // Hashes the same handler that equals compares, which keeps equal wrappers
                // consistent in hash-based collections.
                return ((ResultHandler) this.target).hashCode();
            default:
                return ((ResultHandler) this.target).hashCode();
        }
    }

    /**
     * Returns the wrapped handler; equals calls this on the other wrapper.
     */
    public final Function unwrap() {
        switch (this.kind) {
            case 0:
                return (ResultHandler) this.target;
            default:
                return (ResultHandler) this.target;
        }
    }
}
