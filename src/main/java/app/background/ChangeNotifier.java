/*
 * Observable that marks itself changed before each notifyObservers(), so every call reaches
 * registered observers.
 */
package app.background;

import java.util.Observable;

public final class ChangeNotifier extends Observable {
    @Override // java.util.Observable
    public final void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
