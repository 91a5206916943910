package app.devices;

/**
 * Checks whether the state passed in is still this owner, which is a state that is neither initial
 * nor failed.
 */
public final class SelfStateCheck extends i9.g_2 implements p9.p_2 {
    public Object value;
    public final StateMachine owner;

    public SelfStateCheck(StateMachine owner, g9.d_2 continuation) {
        this.owner = owner;
        super(2, continuation);
    }

    @Override
    public final Object g(Object object1, Object object2) {
        StateMachine machine = (StateMachine) object1;
        return ((SelfStateCheck) l((g9.d_2) object2, machine)).n(d9.l_2.a);
    }

    @Override
    public final g9.d_2 l(g9.d_2 continuation, Object object2) {
        SelfStateCheck selfStateCheck = new SelfStateCheck(owner, continuation);
        // The state to compare, read when n runs.
        selfStateCheck.value = object2;
        return selfStateCheck;
    }

    // True only when the owner is neither the initial nor a failed state and is still the current one.
    @Override
    public final Object n(Object object1) {
        v3.h.E(object1);
        StateMachine current = (StateMachine) value;
        StateMachine expected = owner;
        if (!(expected instanceof InitialState)) {
            if (!(expected instanceof ConnectionState)) {
                // Identity, not equals: another instance of the same state does not count.
                return current == expected;
            }
        }
        return false;
    }
}
