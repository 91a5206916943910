package k8;

import app.core.VariantHolder;

/**
 * Arithmetic modulo a prime with exp/log tables over a generator (the PDF417 field of ZXing, whose
 * operations the library keeps package-private): a adds, c multiplies, field c is the zero
 * polynomial.
 */
public final class a_2 {
    public final int[] exp;
    public final int[] log;
    public final int modulus;
    public final VariantHolder c;

    public a_2(int modulus, int generator) {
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
        c = new VariantHolder(this, new int[]{0});
    }

    public int a(int left, int right) {
        return (left + right) % modulus;
    }

    public int c(int left, int right) {
        if (left == 0 || right == 0) {
            return 0;
        }
        return exp[(log[left] + log[right]) % (modulus - 1)];
    }
}
