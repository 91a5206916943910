/*
 * Implements a suspend predicate that compares a candidate State with the State captured when the
 * predicate was built. invoke makes a new instance through create, which stores the candidate in
 * value, then runs invokeSuspend at once, so this check never suspends. The result is returned as
 * a boxed Boolean.
 */
package app.devices;

import androidx.datastore.core.Data;
import androidx.datastore.core.Final;
import androidx.datastore.core.State;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SelfStateCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object value;
    public final State owner;

    public SelfStateCheck(State owner, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object object1, Object object2) {
        State machine = (State) object1;
        return ((SelfStateCheck) create(machine, (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object object2, Continuation continuation) {
        SelfStateCheck selfStateCheck = new SelfStateCheck(owner, continuation);
        selfStateCheck.value = object2;
        return selfStateCheck;
    }

    // True only when the owner is neither the initial nor a failed state and is still the current one.
    @Override
    public final Object invokeSuspend(Object object1) {
        // If the resumed value holds a failure, that failure is rethrown before any comparison.
        ResultKt.throwOnFailure(object1);
        State current = (State) value;
        State expected = owner;
        // For example, an owner of type Data or Final gives false even when value is that very
        // object. Any other owner is compared by reference, not by equals.
        if (!(expected instanceof Data)) {
            if (!(expected instanceof Final)) {
                return current == expected;
            }
        }
        return false;
    }
}
