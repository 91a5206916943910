package app.pdf417;

import app.core.VariantHolder;

/**
 * Arithmetic modulo a prime with exp/log tables over a generator (the PDF417 field of ZXing, whose
 * ModulusGF keeps its operations package-private); zero is the zero polynomial.
 */
public final class ModulusGF {
    public final int[] exp;
    public final int[] log;
    public final int modulus;
    public final VariantHolder zero;

    public ModulusGF(int modulus, int generator) {
        this.modulus = modulus;
        exp = new int[modulus];
        log = new int[modulus];
        int x = 1;
        for (int i = 0; i < modulus; i++) {
            exp[i] = x;
            x = (x * generator) % modulus;
        }
        for (int i = 0; i < modulus - 1; i++) {
            log[exp[i]] = i;
        }
        zero = new VariantHolder(this, new int[]{0});
    }

    public int add(int left, int right) {
        return (left + right) % modulus;
    }

    public int multiply(int left, int right) {
        if (left == 0 || right == 0) {
            return 0;
        }
        return exp[(log[left] + log[right]) % (modulus - 1)];
    }
}
