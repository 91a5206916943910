package app.solver;

/**
 * A solver variable's goal strengths, one per strength level (constraintlayout-core keeps
 * SolverVariable's vector package-private).
 */
public final class Variable {
    public final float[] strengths = new float[9];
}
