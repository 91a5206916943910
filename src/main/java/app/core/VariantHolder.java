/*
 * Bundles many unrelated small helpers into one class. Each instance keeps a kind number and two
 * untyped slots, first and second, filled according to the constructor used, and each method casts
 * those slots to the types it needs. The jobs covered are: polynomial arithmetic over a ModulusGF
 * field; a codeword table indexed by bounding-box row; QR module-size and alignment-pattern
 * measurement on a BitMatrix; luminance binarization; emoji span collection; Crashlytics
 * continuations and stack trimming; transport backend lookup; ViewPager inset merging; barcode
 * callback forwarding; and a name=value string builder. Only then and toString branch on kind, so
 * a holder built for one job is not valid input to another job's methods. handleEmoji, loadBackend
 * and getBinaryBitmap fill a slot on their first call and reuse it afterwards.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.core.provider.FontsContractCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import ralvarel.webasto.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import app.binarizer.BinarizerState;
import app.pdf417.BoundingBox;
import app.pdf417.ModulusGF;
import coroutines.ForwardingCollector;
import emoji.EmojiEditableFactory;
import emoji.EmojiMetadata;
import emoji.EmojiProcessCallback;
import emoji.EmojiSpannable;
import emoji.EmojiTextWatcher;
import emoji.TypefaceEmojiSpan;
import crashlytics.CrashlyticsController;
import crashlytics.CrashlyticsCore;
import crashlytics.FileStore;
import crashlytics.MiddleOutStrategy;
import crashlytics.StackTraceTrimmingStrategy;
import app.fonts.TypefaceResult;
import qrcode.detection.AlignmentPattern;
import qrcode.detection.AlignmentPatternFinder;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public class VariantHolder implements EmojiProcessCallback, SuccessContinuation, OnApplyWindowInsetsListener, Flow, Provider, StackTraceTrimmingStrategy, com.journeyapps.barcodescanner.BarcodeCallback {
    /**
     * Fixed by each constructor and read only by then and toString. The values set here are 4, 9,
     * 10, 12, 13, 14, 15, 16, 17, 20, 22 and 29, and the generic constructors pass any other
     * number through, such as 5 or 23.
     */
    public final int kind;
    /**
     * Holds the primary object for the holder's job, for example the ModulusGF field, the
     * BitMatrix image, the wrapped Flow or callback, or the Context. It is replaced later only by
     * handleEmoji.
     */
    public Object first;
    /**
     * Holds the secondary object or a lazily computed cache. loadBackend and getBinaryBitmap treat
     * null here as not yet computed and store their result here.
     */
    public Object second;
    /**
     * Leaves first null, so this form suits jobs that read only second or that fill first later,
     * as handleEmoji does.
     */
    public VariantHolder(int kind, Object second) {
        this.kind = kind;
        this.second = second;
    }
    /**
     * The marker argument is not read. It only gives this overload a signature distinct from the
     * three-object constructor below.
     */
    public VariantHolder(int kind, Object first, Object second, boolean marker) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
    /**
     * Leaves second null. The marker argument is not read.
     */
    public VariantHolder(int kind, Object first, boolean marker) {
        this.kind = kind;
        this.first = first;
    }
    /**
     * Leaves both slots null.
     */
    public VariantHolder(int kind, boolean marker) {
        this.kind = kind;
    }
    /**
     * Builds a kind 17 polynomial. Coefficients are ordered from highest degree to constant, as
     * coefficient reads them from the end, and leading zeros are removed so that index 0 holds the
     * top nonzero term. An empty array is rejected with IllegalArgumentException.
     */
    public VariantHolder(ModulusGF field, int[] coefficients) {
        this.kind = 17;
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        } else {
            this.first = field;
            int coefficientsLength = coefficients.length;
            // Example: {0, 0, 3, 5} stops the scan at index 2 and keeps {3, 5}, which is 3x + 5. A
            // single {0} is kept as is.
            if (coefficientsLength > 1 && coefficients[0] == 0) {
                int index;
                for(index = 1; index < coefficientsLength && coefficients[index] == 0; ++index) {
                }

                // An all-zero input such as {0, 0} collapses to {0}. This is the only zero form,
                // so isZero can test index 0 alone.
                if (index == coefficientsLength) {
                    this.second = new int[]{0};
                } else {
                    int[] newCoefficients = new int[coefficientsLength - index];
                    this.second = newCoefficients;
                    System.arraycopy(coefficients, index, newCoefficients, 0, newCoefficients.length);
                }
            } else {
                // No copy is made here. The caller's array becomes this polynomial's storage, so
                // it must not be changed afterwards.
                this.second = coefficients;
            }

        }
    }
    /**
     * Kind 20 keeps the Context with an empty cache, for loadBackend. Any other kind stores the
     * Resources in second and, in first, the package that owns the named string resource, so
     * getStringResource can look up other strings by name within that same package.
     */
    public VariantHolder(Context context, int kind) {
        this.kind = kind;
        switch (kind) {
            case 20:
                this.second = null;
                this.first = context;
                return;
            default:
                // A null context makes the Play services Preconditions throw NullPointerException
                // before any resource is read.
                Preconditions.checkNotNull(context);
                Resources resources = context.getResources();
                this.second = resources;
                this.first = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
                return;
        }
    }
    /**
     * Note the argument order: the object for second comes before kind, and the object for first
     * comes last.
     */
    public VariantHolder(Object second, int kind, Object first) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }
    public VariantHolder(BoundingBox boundingBox) {
        this.kind = 15;
        // The fields are copied into a fresh BoundingBox before copy.calculateMinMaxValues() runs,
        // so the caller's instance is not the one passed to that call.
        BoundingBox copy = new BoundingBox();
        copy.image = boundingBox.image;
        copy.topLeft = boundingBox.topLeft;
        copy.bottomLeft = boundingBox.bottomLeft;
        copy.topRight = boundingBox.topRight;
        copy.bottomRight = boundingBox.bottomRight;
        copy.calculateMinMaxValues();
        this.first = copy;
        // There is one slot per value from minY to maxY inclusive, so minY 10 and maxY 20 give 11
        // slots, all starting null. toIndex maps a value to its slot.
        this.second = new Codeword[boundingBox.maxY - boundingBox.minY + 1];
    }
    /**
     * Builds kind 13 gradient stops from two parallel lists. positions needs at least as many
     * entries as colors, and a null element fails while unboxing. first holds the colors and
     * second holds the matching offsets.
     */
    public VariantHolder(ArrayList colors, ArrayList positions) {
        this.kind = 13;
        int[] colorValues = new int[colors.size()];
        this.first = colorValues;
        this.second = new float[colors.size()];

        for(int index = 0; index < colors.size(); ++index) {
            colorValues[index] = (Integer)(colors.get(index));
            ((float[])this.second)[index] = ((Float)(positions.get(index)));
        }
    }
    /**
     * A two-stop gradient from startColor at offset 0 to endColor at offset 1.
     */
    public VariantHolder(int startColor, int endColor) {
        this.kind = 13;
        this.first = new int[]{startColor, endColor};
        this.second = new float[]{0.0F, 1.0F};
    }
    /**
     * A three-stop gradient with centerColor placed exactly halfway.
     */
    public VariantHolder(int startColor, int centerColor, int endColor) {
        this.kind = 13;
        this.first = new int[]{startColor, centerColor, endColor};
        this.second = new float[]{0.0F, 0.5F, 1.0F};
    }
    /**
     * Kind 12 pairs a SparseIntArray with the shared GoogleApiAvailability instance. Every other
     * kind gets two counters that start at zero.
     */
    public VariantHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 12 -> {
                this.first = new SparseIntArray();
                this.second = GoogleApiAvailability.getInstance();
            }
            default -> {
                this.first = new AtomicInteger();
                this.second = new AtomicInteger();
            }
        }
    }
    /**
     * Kind 10 collects name=value entries through addField. toString prints them after the owner's
     * simple class name.
     */
    public VariantHolder(Object owner) {
        this.kind = 10;
        this.second = owner;
        this.first = new ArrayList<>();
    }
    public VariantHolder(EditText editText) {
        this.kind = 14;
        this.first = editText;
        // The watcher is attached before the editable factory is set, so it is in place for text
        // created through the new factory.
        EmojiTextWatcher watcher = new EmojiTextWatcher(editText);
        this.second = watcher;
        editText.addTextChangedListener(watcher);
        // The shared factory is made with double-checked locking on INSTANCE_LOCK, so each EditText
        // gets the same instance. The false argument keeps the looked-up class from being
        // initialized. If the lookup fails, watcherClass stays unset, but the factory is still
        // installed.
        if (EmojiEditableFactory.instance == null) {
            Object lock = EmojiEditableFactory.INSTANCE_LOCK;
            synchronized (lock) {
                if (EmojiEditableFactory.instance == null) {
                    EmojiEditableFactory factory = new EmojiEditableFactory();
                    try {
                        EmojiEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                EmojiEditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {
                        // the watcher class is optional
                    }
                    EmojiEditableFactory.instance = factory;
                }
            }
        }
        editText.setEditableFactory(EmojiEditableFactory.instance);
    }
    /**
     * Kind 9 keeps the ViewPager and a Rect that onApplyWindowInsets reuses as scratch space on
     * every call, rather than allocating a new one.
     */
    public VariantHolder(ViewPager viewPager) {
        this.kind = 9;
        this.second = viewPager;
        this.first = new Rect();
    }
    /**
     * Kind 22 uses the caller's strategies first and keeps a MiddleOutStrategy(10) as the final
     * fallback in getTrimmedStackTrace.
     */
    public VariantHolder(StackTraceTrimmingStrategy[] strategies) {
        this.kind = 22;
        this.first = strategies;
        this.second = new MiddleOutStrategy(10);
    }
    /**
     * Kind 4 serves the first branch of then. The label argument is not stored.
     */
    public VariantHolder(CrashlyticsCore owner, Executor executor, String label) {
        this.kind = 4;
        this.second = owner;
        this.first = executor;
    }
    /**
     * Kind 16 keeps the fragment and its container. The adapter argument is not stored.
     */
    public VariantHolder(FragmentStateAdapter owner, Fragment fragment, FrameLayout container) {
        this.kind = 16;
        this.first = fragment;
        this.second = container;
    }
    /**
     * Kind 29 keeps the bounds as given.
     */
    public VariantHolder(s4.j_2 lower, s4.j_2 upper) {
        this.kind = 29;
        // lower.value must not exceed upper.value. Equal values are accepted.
        if (!(lower.value <= upper.value)) {
            throw new IllegalArgumentException();
        } else {
            this.first = lower;
            this.second = upper;
        }
    }
    // Walks the line between the two points and measures the black-white-black run along it.
    public float lineSpan(int fromX, int fromY, int toX, int toY) {
        // When the line rises more steeply than it runs, the axes are swapped so that x is always
        // the axis stepped once per iteration. realX and realY undo the swap when the image is
        // read.
        int steep;
        if (Math.abs(toY - fromY) > Math.abs(toX - fromX)) {
            steep = 1;
        } else {
            steep = 0;
        }
        int startX;
        int startY;
        int endX;
        int endY;
        if (steep != 0) {
            startX = fromY;
            startY = fromX;
            endX = toY;
            endY = toX;
        } else {
            startX = fromX;
            startY = fromY;
            endX = toX;
            endY = toY;
        }
        int dx = Math.abs(endX - startX);
        int deltaY = endY - startY;
        int dy = Math.abs(deltaY);
        // Bresenham error term. Example from (0,0) to (3,1): dx 3, dy 1, error starts at -1. The
        // visited points are (0,0), (1,0), (2,1), (3,1), and then x reaches xLimit 4.
        int error = -dx / 2;
        int yStep = -1;
        int xStep;
        if (startX < endX) {
            xStep = 1;
        } else {
            xStep = -1;
        }
        if (startY < endY) {
            yStep = 1;
        }
        // xLimit is one step past the end point, so the end pixel itself is also tested.
        int xLimit = endX + xStep;
        int x = startX;
        int y = startY;
        // state counts colour changes. In state 0 the walk is inside the starting black run and
        // waits for white. In state 1 it is in the white run and waits for black. In state 2, the
        // next white pixel ends the walk.
        int state = 0;
        double distance;
        while (true) {
            if (x != xLimit) {
                int realX = steep != 0 ? y : x;
                int realY = steep != 0 ? x : y;
                // The pixel matches the awaited colour when it is black in state 1, or white in
                // states 0 and 2.
                if ((state == 1) == ((BitMatrix) this.first).get(realX, realY)) {
                    if (state == 2) {
                        int diffX = x - startX;
                        int diffY = y - startY;
                        // The distance runs from the start point to the first pixel past the
                        // second black run, in the swapped coordinates, which give the same
                        // Euclidean length.
                        distance = Math.sqrt(diffY * diffY + diffX * diffX);
                        break;
                    }
                    state++;
                }
                error += dy;
                if (error <= 0) {
                    x += xStep;
                    continue;
                }
                if (y != endY) {
                    y += yStep;
                    error -= dx;
                    x += xStep;
                    continue;
                }
            }
            // Reaching the end of the line before the second black run has begun yields NaN, which
            // callers check for.
            if (state != 2) {
                return Float.NaN;
            }
            int diffX = xLimit - startX;
            // If the line ends during the second black run, the run counts as reaching the end of
            // the line.
            distance = Math.sqrt(deltaY * deltaY + diffX * diffX);
            break;
        }
        return (float) distance;
    }
    // Measures the run in both directions from the start point, clipped to the image bounds.
    public float measureEdgeDistance(int fromX, int fromY, int toX, int toY) {
        final BitMatrix image = (BitMatrix)this.first;
        float firstRun = this.lineSpan(fromX, fromY, toX, toY);
        // The second endpoint mirrors the first through the start point. Example: fromX 10 and toX
        // 30 give -10.
        int otherToX = fromX - (toX - fromX);
        int otherToY = 0;
        float scale;
        if (otherToX < 0) {
            // A mirrored x below zero is clipped to 0. The fraction of the offset kept, 10/20 =
            // 0.5 in the example, then shortens the y offset by the same factor.
            scale = (float) fromX / (fromX - otherToX);
            otherToX = 0;
        } else {
            int width = image.getWidth();
            if (otherToX >= width) {
                // A mirrored x past the right edge is clipped to width - 1, and the y offset is
                // scaled by the same fraction.
                scale = (float) (width - 1 - fromX) / (otherToX - fromX);
                width--;
                otherToX = width;
            } else {
                scale = 1.0F;
            }
        }
        float fromYValue = fromY;
        int projectedY = (int) (fromYValue - (toY - fromY) * scale);
        float scaleY;
        if (projectedY < 0) {
            // When the projected y leaves the image, scaleY shrinks the x offset in the same way,
            // while otherToY is clipped to 0 or height - 1.
            scaleY = fromYValue / (fromY - projectedY);
        } else {
            int height = image.getHeight();
            if (projectedY >= height) {
                scaleY = (float) (height - 1 - fromY) / (projectedY - fromY);
                otherToY = height - 1;
            } else {
                otherToY = projectedY;
                scaleY = 1.0F;
            }
        }
        // The start pixel lies on both runs, so 1 is taken off the sum. If either run is NaN, the
        // result is NaN.
        return this.lineSpan(fromX, fromY, (int) ((otherToX - fromX) * scaleY + fromX), otherToY) + firstRun - 1.0F;
    }
    public VariantHolder subtract(VariantHolder other) {
        // Both polynomials must share a field instance that is equal under ModulusGF.equals.
        // Otherwise IllegalArgumentException is thrown.
        if (!((ModulusGF)this.first).equals((ModulusGF)other.first)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        } else if (other.isZero()) {
            return this;
        } else {
            ModulusGF field = (ModulusGF)other.first;
            int[] coefficients = (int[])other.second;
            int length = coefficients.length;
            int[] negated = new int[length];

            for(int index = 0; index < length; ++index) {
                // This negates each coefficient modulo 929. Example: 5 becomes 924, and 0 stays 0
                // because 929 % 929 is 0.
                negated[index] = (929 - coefficients[index]) % 929;
            }

            // Subtraction is done as adding the negated polynomial, and the constructor strips any
            // new leading zeros.
            return this.add2(new VariantHolder(field, negated));
        }
    }
    @Override
    public boolean handleEmoji(CharSequence text, int start, int end, EmojiMetadata metadata) {
        // When bit value 4 of metadata.flags is set, the range gets no span.
        if ((metadata.flags & 4) > 0) {
            return true;
        }
        // The spannable is made on the first emoji that gets a span and is reused for all later
        // ones. Spannable input is wrapped as is, and any other text is copied into a
        // SpannableString first.
        if (this.first == null) {
            this.first = new EmojiSpannable(text instanceof Spannable ? (Spannable)text : new SpannableString(text));
        }

        ((EmojiSpannable)this.first).setSpan(new TypefaceEmojiSpan(metadata), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both paths return true.
        return true;
    }
    @Override
    public void barcodeResult(com.journeyapps.barcodescanner.BarcodeResult result) {
        ((com.journeyapps.barcodescanner.BarcodeCallback)this.first).barcodeResult(result);
    }
    public VariantHolder add2(VariantHolder other) {
        ModulusGF field = (ModulusGF)this.first;
        if (!field.equals((ModulusGF)other.first)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        } else if (this.isZero()) {
            return other;
        } else if (other.isZero()) {
            return this;
        } else {
            int[] ownCoefficients = (int[])this.second;
            int[] otherCoefficients = (int[])other.second;
            int[] larger = ownCoefficients;
            int[] smaller = otherCoefficients;
            if (ownCoefficients.length <= otherCoefficients.length) {
                smaller = ownCoefficients;
                larger = otherCoefficients;
            }

            // The shorter array is aligned to the low-degree end. With lengths 4 and 2, lengthDiff
            // is 2: indices 0 and 1 are copied from the longer array, and 2 and 3 are combined
            // through field.add. Leading terms that cancel are stripped again by the constructor.
            int[] sum = new int[larger.length];
            int lengthDiff = larger.length - smaller.length;
            System.arraycopy(larger, 0, sum, 0, lengthDiff);

            for(int index = lengthDiff; index < larger.length; ++index) {
                sum[index] = field.add(smaller[index - lengthDiff], larger[index]);
            }

            return new VariantHolder(field, sum);
        }
    }
    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        // The downstream collector is wrapped in a ForwardingCollector together with second before
        // the upstream Flow in first is collected.
        Object result = ((Flow)this.first).collect(new ForwardingCollector(collector, this.second), continuation);
        // The suspension marker is passed back unchanged so the caller suspends. Any other
        // completed value is reported as Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        } else {
            return Unit.INSTANCE;
        }
    }
    @Override
    public void possibleResultPoints(List<com.google.zxing.ResultPoint> points) {
        for (com.google.zxing.ResultPoint point : points) {
            ViewfinderView viewfinder = ((DecoratedBarcodeView)this.second).getViewFinder();
            viewfinder.addPossibleResultPoint(point);
        }
        ((com.journeyapps.barcodescanner.BarcodeCallback)this.first).possibleResultPoints(points);
    }
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        ViewPager pager = (ViewPager)this.second;
        // The ViewPager applies the insets first. If it consumed them, the children are not
        // visited.
        insets = ViewCompat.onApplyWindowInsets(view, insets);
        if (insets.isConsumed()) {
            return insets;
        } else {
            Rect bounds = (Rect)this.first;
            bounds.left = insets.getSystemWindowInsetLeft();
            bounds.top = insets.getSystemWindowInsetTop();
            bounds.right = insets.getSystemWindowInsetRight();
            bounds.bottom = insets.getSystemWindowInsetBottom();

            for(int index = 0; index < pager.getChildCount(); ++index) {
                // Each child receives the full insets, not what an earlier child left over, and
                // each side keeps the smallest value any child returned. Example: top 24 from the
                // pager, with children returning 0 and 24, gives a top of 0.
                WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(index), insets);
                bounds.left = Math.min(childInsets.getSystemWindowInsetLeft(), bounds.left);
                bounds.top = Math.min(childInsets.getSystemWindowInsetTop(), bounds.top);
                bounds.right = Math.min(childInsets.getSystemWindowInsetRight(), bounds.right);
                bounds.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), bounds.bottom);
            }

            // With no children, bounds keep the pager's values and the insets come back with the
            // same numbers.
            return insets.replaceSystemWindowInsets(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }
    public void addField(Object value, String name) {
        // String.valueOf turns a null value into the text null. Entries are kept in call order.
        String entry = name + "=" + String.valueOf(value);
        ((ArrayList)this.first).add(entry);
    }
    @Override
    public Object get() {
        // Both providers are queried on every call, so each get builds a new registry from fresh
        // provider values.
        return MetadataBackendRegistry_Factory.newInstance((Context)((Provider)this.first).get(), ((Provider)this.second).get());
    }
    @Override
    public Object getResult() {
        // Returns null when handleEmoji never added a span, because first is only set on that
        // path.
        return (EmojiSpannable)this.first;
    }
    /**
     * Measures across the finder pattern in both directions between the two centres and averages
     * them. The finder pattern is 7 modules wide, so a distance divided by 7 gives one module.
     * Example: forward 28 and backward 30 give 58 / 14, about 4.14. If both are NaN, NaN is
     * returned.
     */
    public float calculateModuleSizeOneWay(FinderPattern pattern, FinderPattern otherPattern) {
        int patternX = (int)pattern.getX();
        int patternY = (int)pattern.getY();
        int otherX = (int)otherPattern.getX();
        int otherY = (int)otherPattern.getY();
        float forward = this.measureEdgeDistance(patternX, patternY, otherX, otherY);
        float backward = this.measureEdgeDistance(otherX, otherY, patternX, patternY);
        if (Float.isNaN(forward)) {
            return backward / 7.0F;
        } else {
            return Float.isNaN(backward) ? forward / 7.0F : (forward + backward) / 14.0F;
        }
    }
    public void createMarkerFile() {
        String markerName = (String)this.first;
        try {
            FileStore markerStore = (FileStore)this.second;
            // createNewFile returns false for a file that already exists, and that result is not
            // checked. Only an IOException is logged, and it is not rethrown.
            new File(markerStore.directory, markerName).createNewFile();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", "Error creating marker: ".concat(markerName), e);
        }
    }
    @Override
    public StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTrace) {
        // Traces of at most 1024 frames are returned unchanged. Otherwise strategies[0] is applied
        // to the original trace. If the result still exceeds 1024, MiddleOutStrategy(10) gets a
        // final pass.
        if (stackTrace.length <= 1024) {
            return stackTrace;
        } else {
            // strategies must hold at least one element whenever a trace longer than 1024 frames
            // arrives.
            StackTraceTrimmingStrategy[] strategies = (StackTraceTrimmingStrategy[])this.first;
            StackTraceElement[] trimmed = stackTrace;
            int index = 0;

            while(true) {
                if (index >= 1) {
                    break;
                }

                StackTraceTrimmingStrategy strategy = strategies[index];
                if (trimmed.length <= 1024) {
                    break;
                }

                trimmed = strategy.getTrimmedStackTrace(stackTrace);
                ++index;
            }

            if (trimmed.length > 1024) {
                trimmed = ((MiddleOutStrategy)this.second).getTrimmedStackTrace(trimmed);
            }

            return trimmed;
        }
    }
    public int evaluate(int x) {
        ModulusGF field = (ModulusGF)this.first;
        int[] coefficients = (int[])this.second;
        // For x of 0, the constant term is returned directly. For x of 1, every coefficient is
        // folded with field.add and field.multiply is never used. Other values fold from the highest
        // degree as field.add(field.multiply(x, result), next coefficient).
        if (x == 0) {
            // Example for other x: {3, 5}, which is 3x + 5, at x = 2 gives
            // field.add(field.multiply(2, 3), 5).
            return this.coefficient(0);
        } else if (x == 1) {
            int result = 0;
            for (int coefficient : coefficients) {
                result = field.add(result, coefficient);
            }
            return result;
        } else {
            int result = coefficients[0];
            for (int index = 1; index < coefficients.length; ++index) {
                result = field.add(field.multiply(x, result), coefficients[index]);
            }
            return result;
        }
    }
    @Override
    public Task then(Object value) {
        // Kind 4 sends reports at crash time, and kind 5 sends cached reports at startup. Any
        // other kind treats the value as a Boolean and hands it to the controller's worker.
        switch(this.kind) {
            case 4: {
                Object settings = value;
                CrashlyticsController controller = ((CrashlyticsCore)this.second).controller;
                Task task;
                // A null settings value is logged, and the result is an already completed task
                // with a null result, so callers chained on it do not fail.
                if (settings == null) {
                    Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null);
                    task = Tasks.forResult(null);
                } else {
                    // The returned task completes only when both the handled-reports task and the
                    // send task have completed.
                    task = Tasks.whenAll(Arrays.asList(new Task<?>[]{CrashlyticsController.reportsHandledTask(controller), controller.reportSender.sendReports(null, (Executor)this.first)}));
                }
                return task;
            }
            case 5: {
                Object settings = value;
                VariantCallback callback = (VariantCallback)this.second;
                Task task;
                if (settings == null) {
                    Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
                    task = Tasks.forResult(null);
                } else {
                    // The controller is reached through the callback's target holder, whose second
                    // slot must hold a CrashlyticsController.
                    VariantHolder reporter = (VariantHolder)callback.target;
                    CrashlyticsController controller = (CrashlyticsController)reporter.second;
                    CrashlyticsController.reportsHandledTask(controller);
                    controller.reportSender.sendReports(null, (Executor)this.first);
                    // reportsHandled is resolved right after the send starts. The returned task
                    // completes at once and is not tied to the send task.
                    controller.reportsHandled.trySetResult(null);
                    task = Tasks.forResult(null);
                }
                return task;
            }
            default: {
                Boolean flag = (Boolean)value;
                // The Boolean is wrapped in a VariantCallback of kind 2 with this holder, and
                // Tasks.call runs it on the controller's worker executor.
                return Tasks.call(((CrashlyticsController)this.second).worker, new VariantCallback(this, 2, flag));
            }
        }
    }
    /**
     * The search area is the estimate plus or minus allowanceFactor * moduleSize, clipped to the
     * image. It must span at least 3 module sizes on each axis, or NotFoundException is thrown.
     * For example, moduleSize 4, factor 4 and estimatedX 100 give columns 84 to 116, a width of 32.
     */
    public AlignmentPattern findAlignment(float moduleSize, float allowanceFactor, int estimatedX, int estimatedY) throws NotFoundException {
        // The allowance is truncated to an int, so a factor of 4 and a module size of 4.5 give 18.
        int allowance = (int) (allowanceFactor * moduleSize);
        int areaLeft = Math.max(0, estimatedX - allowance);
        BitMatrix image = (BitMatrix)this.first;
        int areaWidth = Math.min(image.getWidth() - 1, estimatedX + allowance) - areaLeft;
        float minimumSize = 3.0F * moduleSize;
        if (areaWidth < minimumSize) {
            throw NotFoundException.getNotFoundInstance();
        }
        int areaTop = Math.max(0, estimatedY - allowance);
        int areaHeight = Math.min(image.getHeight() - 1, estimatedY + allowance) - areaTop;
        if (areaHeight < minimumSize) {
            throw NotFoundException.getNotFoundInstance();
        }
        AlignmentPatternFinder finder = new AlignmentPatternFinder(image, areaLeft, areaTop, areaWidth, areaHeight, moduleSize, (ResultPointCallback)this.second);
        int startX = finder.startX;
        int maxX = finder.width + startX;
        int height = finder.height;
        int middleY = height / 2 + finder.startY;
        int[] stateCount = new int[3];
        // The search runs over one row per step across the whole area height, for height steps in
        // all.
        for (int step = 0; step < height; step++) {
            // search rows alternately below and above the middle
            int y = ((step & 1) == 0 ? (step + 1) / 2 : -((step + 1) / 2)) + middleY;
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            int x;
            // Leading white pixels are skipped so that counting starts on a black pixel. A white
            // run cut off by the area edge would give a wrong width.
            for (x = startX; x < maxX && !image.get(x, y); x++) {
            }
            // State 0 counts the white run before the pattern, state 1 the black centre, and state
            // 2 the white run after it.
            int currentState = 0;
            for (; x < maxX; x++) {
                if (image.get(x, y)) {
                    // Additional black pixels while already in the black centre only lengthen the
                    // centre run.
                    if (currentState == 1) {
                        stateCount[1]++;
                    } else if (currentState == 2) {
                        // Black after the trailing white ends a white-black-white candidate. Its
                        // end column x is passed so the finder can work back to the centre.
                        if (finder.foundPatternCross(stateCount)) {
                            AlignmentPattern confirmed = finder.handlePossibleCenter(y, x, stateCount);
                            if (confirmed != null) {
                                return confirmed;
                            }
                        }
                        // If the candidate is rejected, the trailing white becomes the leading
                        // white of the next candidate and the current pixel starts a new black run
                        // of length 1.
                        stateCount[0] = stateCount[2];
                        stateCount[1] = 1;
                        stateCount[2] = 0;
                        currentState = 1;
                    } else {
                        currentState++;
                        stateCount[currentState]++;
                    }
                } else {
                    // White while in the black run moves to the trailing white state. Otherwise
                    // the current white run grows.
                    if (currentState == 1) {
                        currentState++;
                    }
                    stateCount[currentState]++;
                }
            }
            // A candidate that runs up to the area edge is checked once more at the end of the
            // row, using maxX as its end column.
            if (finder.foundPatternCross(stateCount)) {
                AlignmentPattern confirmed = finder.handlePossibleCenter(y, maxX, stateCount);
                if (confirmed != null) {
                    return confirmed;
                }
            }
        }
        // If no row confirmed a pattern, the first candidate stored in finder.possibleCenters is
        // used. If none was stored, NotFoundException is thrown.
        ArrayList possibleCenters = finder.possibleCenters;
        if (possibleCenters.isEmpty()) {
            throw NotFoundException.getNotFoundInstance();
        }
        return (AlignmentPattern) possibleCenters.get(0);
    }
    public CctBackendFactory loadBackend(String backendName) {
        // The backend map is built once per holder and cached in second. A missing PackageManager,
        // service info or metadata caches an empty map, so later calls do not retry.
        if (this.second == null) {
            Context context = (Context)this.first;

            BaseBundle metadata;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                    metadata = null;
                } else {
                    // GET_META_DATA asks for the meta-data Bundle declared on the
                    // TransportBackendDiscovery service entry of this application.
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context, TransportBackendDiscovery.class), PackageManager.GET_META_DATA);
                    if (serviceInfo == null) {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                        metadata = null;
                    } else {
                        metadata = serviceInfo.metaData;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("BackendRegistry", "Application info not found.");
                metadata = null;
            }

            Map backends;
            if (metadata == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                backends = Collections.emptyMap();
            } else {
                HashMap<String, String> backendClasses = new HashMap<>();

                for (String key : metadata.keySet()) {
                    Object entry = metadata.get(key);
                    // Only String values under keys that begin with backend: are used. The key
                    // minus those 8 characters is the factory class name, and the value lists
                    // backend names separated by commas. Example: key backend:a.b.Factory with
                    // value cct, x maps both cct and x to a.b.Factory.
                    if (entry instanceof String && key.startsWith("backend:")) {
                        String[] names = ((String)entry).split(",", -1);

                        for (String name : names) {
                            String trimmed = name.trim();
                            if (!trimmed.isEmpty()) {
                                // Blank names from stray commas are dropped. A name listed under
                                // two keys keeps whichever key is processed last.
                                backendClasses.put(trimmed, key.substring(8));
                            }
                        }
                    }
                }

                backends = backendClasses;
            }

            this.second = backends;
        }

        // An unknown backend name returns null without any reflection.
        String className = (String)((Map)this.second).get(backendName);
        if (className == null) {
            return null;
        } else {
            try {
                // A new factory instance is made on each call through the public no-argument
                // constructor. A named class that is not a CctBackendFactory makes asSubclass
                // throw ClassCastException, which is not among the exceptions caught below.
                return Class.forName(className).asSubclass(CctBackendFactory.class).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                Log.w("BackendRegistry", "Class " + className + " is not found.", e);
            } catch (IllegalAccessException e) {
                Log.w("BackendRegistry", "Could not instantiate " + className + ".", e);
            } catch (InstantiationException e) {
                Log.w("BackendRegistry", "Could not instantiate " + className + ".", e);
            } catch (NoSuchMethodException e) {
                Log.w("BackendRegistry", "Could not instantiate ".concat(className), e);
            } catch (InvocationTargetException e) {
                Log.w("BackendRegistry", "Could not instantiate ".concat(className), e);
            }

            // Every reflection failure caught above is logged and ends here with null.
            return null;
        }
    }
    // Large images use local thresholds per 8x8 block, small ones a global histogram.
    public BitMatrix getBinaryBitmap() throws NotFoundException {
        if (this.second == null) {
            // The binarizer's buckets array is shared scratch space, zeroed before each histogram
            // is built.
            BinarizerState binarizer = (BinarizerState)this.first;
            int[] buckets = binarizer.buckets;
            BitMatrix result = binarizer.matrix;
            if (result == null) {
                LuminanceSource source = binarizer.source;
                int width = source.getWidth();
                int height = source.getHeight();
                // Images of at least 40x40 pixels have at least 5 blocks on each axis, which the
                // 5x5 block window below needs.
                if (width >= 40 && height >= 40) {
                    byte[] luminances = source.getMatrix();
                    // Block counts round up. Example: width 50 gives 6 full blocks plus a partial
                    // one, so 7 blocks.
                    int subWidth = width >> 3;
                    if ((width & 7) != 0) {
                        ++subWidth;
                    }

                    int subHeight = height >> 3;
                    if ((height & 7) != 0) {
                        ++subHeight;
                    }

                    int maxYOffset = height - 8;
                    int maxXOffset = width - 8;
                    int[][] blackPoints = (int[][])Array.newInstance(int.class, new int[]{subHeight, subWidth});

                    for (int y = 0; y < subHeight; ++y) {
                        int yOffset = y << 3;
                        // Offsets are clamped so the last block overlaps its neighbour instead of
                        // reading past the image. In the width 50 example, column offset 48
                        // becomes 42.
                        if (yOffset > maxYOffset) {
                            yOffset = maxYOffset;
                        }
                        for (int x = 0; x < subWidth; ++x) {
                            int xOffset = x << 3;
                            if (xOffset > maxXOffset) {
                                xOffset = maxXOffset;
                            }
                            int offset = yOffset * width + xOffset;
                            int sum = 0;
                            int max = 0;
                            int min = 255;
                            for (int yy = 0; yy < 8; yy++, offset += width) {
                                for (int xx = 0; xx < 8; xx++) {
                                    int pixel = luminances[offset + xx] & 0xFF;
                                    sum += pixel;
                                    if (pixel < min) {
                                        min = pixel;
                                    }
                                    if (pixel > max) {
                                        max = pixel;
                                    }
                                }
                                if (max - min > 24) {
                                    // contrast is high enough; only the sum of the remaining rows is needed
                                    for (yy++, offset += width; yy < 8; yy++, offset += width) {
                                        for (int xx = 0; xx < 8; xx++) {
                                            sum += luminances[offset + xx] & 0xFF;
                                        }
                                    }
                                }
                            }
                            // The sum covers 64 pixels, so shifting right by 6 gives the mean.
                            int average = sum >> 6;
                            if (max - min <= 24) {
                                // A flat block gets half its minimum as its black point. When its
                                // upper and left neighbours are already known, their weighted
                                // average is used instead if the block's minimum lies below it.
                                // Example: left 100, above 90 and upper-left 80 give (200 + 90 +
                                // 80) / 4 = 92.
                                average = min / 2;
                                if (y > 0 && x > 0) {
                                    int[] previousRow = blackPoints[y - 1];
                                    int above = previousRow[x];
                                    int[] currentRow = blackPoints[y];
                                    int left = x - 1;
                                    int neighborAverage = (currentRow[left] * 2 + above + previousRow[left]) / 4;
                                    if (min < neighborAverage) {
                                        average = neighborAverage;
                                    }
                                }
                            }
                            blackPoints[y][x] = average;
                        }
                    }

                    BitMatrix newMatrix = new BitMatrix(width, height);

                    for (int y = 0; y < subHeight; ++y) {
                        int yOffset = y << 3;
                        if (yOffset > maxYOffset) {
                            yOffset = maxYOffset;
                        }

                        // The 5x5 window centre is clamped between 2 and subHeight - 3, so edge
                        // blocks borrow the nearest full window. Example: with 7 block rows, rows
                        // 0 and 1 use centre 2, and row 6 uses centre 4.
                        int top = subHeight - 3;
                        if (y < 2) {
                            top = 2;
                        } else if (y <= top) {
                            top = y;
                        }

                        for (int x = 0; x < subWidth; ++x) {
                            int xOffset = x << 3;
                            if (xOffset > maxXOffset) {
                                xOffset = maxXOffset;
                            }

                            int left = subWidth - 3;
                            if (x < 2) {
                                left = 2;
                            } else if (x <= left) {
                                left = x;
                            }

                            int sum = 0;
                            for (int z = -2; z <= 2; z++) {
                                int[] blackRow = blackPoints[top + z];
                                sum = blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2] + sum;
                            }

                            // The threshold is the mean black point of the 25 blocks around this
                            // block. Pixels at or below it are set as black.
                            int average = sum / 25;
                            int offset = yOffset * width + xOffset;

                            for (int yy = 0; yy < 8; yy++, offset += width) {
                                for (int xx = 0; xx < 8; xx++) {
                                    if ((luminances[offset + xx] & 0xFF) <= average) {
                                        newMatrix.set(xOffset + xx, yOffset + yy);
                                    }
                                }
                            }
                        }
                    }

                    binarizer.matrix = newMatrix;
                } else {
                    BitMatrix newMatrix = new BitMatrix(width, height);
                    // binarizer.luminances is a scratch row buffer. It grows only when it is too
                    // short and is reused otherwise.
                    if (binarizer.luminances.length < width) {
                        binarizer.luminances = new byte[width];
                    }

                    // 32 buckets each cover 8 luminance values, so a pixel of value 200 falls in
                    // bucket 25.
                    for (int index = 0; index < 32; ++index) {
                        buckets[index] = 0;
                    }

                    // Four sample rows are read, at 1/5, 2/5, 3/5 and 4/5 of the height, and each
                    // contributes only its middle three fifths of columns. Example: width 30
                    // samples columns 6 to 23.
                    for (int sampleRow = 1; sampleRow < 5; ++sampleRow) {
                        byte[] row = source.getRow(height * sampleRow / 5, binarizer.luminances);
                        int right = (width << 2) / 5;

                        for (int x = width / 5; x < right; ++x) {
                            buckets[(row[x] & 0xFF) >> 3]++;
                        }
                    }

                    int blackPoint = BinarizerState.estimateBlackPoint(buckets);
                    byte[] luminances = source.getMatrix();

                    for (int y = 0; y < height; ++y) {
                        int offset = y * width;

                        for (int x = 0; x < width; ++x) {
                            // The global threshold is strict: a pixel equal to the black point
                            // stays white.
                            if ((luminances[offset + x] & 0xFF) < blackPoint) {
                                newMatrix.set(x, y);
                            }
                        }
                    }

                    binarizer.matrix = newMatrix;
                }

                result = binarizer.matrix;
            }

            // The bitmap is cached both here and in binarizer.matrix, so it is computed only once.
            this.second = result;
        }

        return (BitMatrix)this.second;
    }
    public BitArray getBlackRow(BitArray row, int y) throws NotFoundException {
        BinarizerState binarizer = (BinarizerState)this.first;
        int[] buckets = binarizer.buckets;
        LuminanceSource source = binarizer.source;
        int width = source.getWidth();
        // A row that is too short is replaced. Otherwise it is reused, with every backing word
        // cleared, so the returned BitArray may be the caller's own instance.
        if (row.getSize() < width) {
            row = new BitArray(width);
        } else {
            int length = row.getBitArray().length;
            for (int index = 0; index < length; ++index) {
                row.getBitArray()[index] = 0;
            }
        }

        if (binarizer.luminances.length < width) {
            binarizer.luminances = new byte[width];
        }

        for (int index = 0; index < 32; ++index) {
            buckets[index] = 0;
        }

        byte[] luminances = source.getRow(y, binarizer.luminances);

        // Unlike the bitmap path, the histogram here is built from this single row and spans its
        // full width.
        for (int x = 0; x < width; ++x) {
            buckets[(luminances[x] & 0xFF) >> 3]++;
        }

        int blackPoint = BinarizerState.estimateBlackPoint(buckets);
        if (width < 3) {
            for (int x = 0; x < width; ++x) {
                if ((luminances[x] & 0xFF) < blackPoint) {
                    row.set(x);
                }
            }
        } else {
            int left = luminances[0] & 0xFF;
            int center = luminances[1] & 0xFF;

            for (int x = 1; x < width - 1; ++x) {
                int right = luminances[x + 1] & 0xFF;
                // sharpen with a simple -1 4 -1 kernel before thresholding
                if (((center << 2) - left - right) / 2 < blackPoint) {
                    row.set(x);
                }

                left = center;
                center = right;
            }
        }

        return row;
    }
    public Codeword findNearestEntry(int index) {
        // The slot for index comes from toIndex. An index outside minY to maxY of the bounding box
        // makes the first array read throw.
        Codeword[] entries = (Codeword[])this.second;
        Codeword entry = entries[toIndex(index)];
        if (entry != null) return entry;
        // If no entry is found, search nearest entry
        for (int distance = 1; distance < 5; distance++) {
            // Neighbours are checked in the order -1, +1, -2, +2 and so on up to distance 4, so
            // when two entries are equally near, the lower row wins. Null comes back if all nine
            // slots are empty.
            int candidate = toIndex(index) - distance;
            if (candidate >= 0) {
                entry = entries[candidate];
                if (entry != null) return entry;
            }
            candidate = toIndex(index) + distance;
            if (candidate < entries.length) {
                entry = entries[candidate];
                if (entry != null) return entry;
            }
        }
        return null;
    }
    public int coefficient(int degree) {
        int[] coefficients = (int[])this.second;
        // Degree counts from the end of the array. For {3, 5}, degree 0 is 5 and degree 1 is 3. A
        // degree above degree() throws.
        return coefficients[coefficients.length - 1 - degree];
    }
    public int degree() {
        // A zero polynomial, stored as {0}, reports degree 0.
        return ((int[])this.second).length - 1;
    }
    public String getStringResource(String name) {
        final String resourcePackageName = (String) first;
        final Resources resources = (Resources) second;
        // The package is the one found in the non-20 branch of the Context constructor.
        int resId = resources.getIdentifier(name, "string", resourcePackageName);
        if (resId == 0) // if resource is not found, return null
        {
            return null;
        }
        return resources.getString(resId);
    }
    @Override
    public String toString() {
        switch(this.kind) {
            case 10: {
                // Example output: Owner{a=1, b=2}, with the prefix taken from the owner's simple
                // class name. The 100 is only an initial capacity.
                StringBuilder builder = new StringBuilder(100);
                builder.append(this.second.getClass().getSimpleName());
                builder.append('{');
                ArrayList fields = (ArrayList)this.first;
                int size = fields.size();

                for(int index = 0; index < size; ++index) {
                    builder.append((String)fields.get(index));
                    if (index < size - 1) {
                        builder.append(", ");
                    }
                }

                builder.append('}');
                return builder.toString();
            }
            case 15: {
                try (Formatter formatter = new Formatter()) {
                    final Codeword[] entries = (Codeword[])this.second;
                    int row = 0;

                    // Each slot prints its position in the array, followed by rowNumber|value, or
                    // blank columns when the slot is empty.
                    for (Codeword entry : entries) {
                        if (entry == null) {
                            formatter.format("%3d:    |   %n", Integer.valueOf(row));
                        } else {
                            formatter.format("%3d: %3d|%3d%n", Integer.valueOf(row), Integer.valueOf(entry.rowNumber),
                                    Integer.valueOf(entry.value));
                        }
                        row++;
                    }

                    return formatter.toString();
                }
            }
            case 17: {
                final StringBuilder result = new StringBuilder(this.degree() * 8);

                // Terms run from highest degree down, and zero terms are skipped. A coefficient of
                // 1 is omitted except on the constant. Example: {3, 0, 1} prints 3x^2 + 1. The
                // zero polynomial prints as an empty string.
                for(int degree = this.degree(); degree >= 0; --degree) {
                    int value = this.coefficient(degree);
                    if (value != 0) {
                        if (value < 0) {
                            result.append(" - ");
                            value = -value;
                        } else if (result.length() > 0) {
                            result.append(" + ");
                        }

                        if (degree == 0 || value != 1) {
                            result.append(value);
                        }

                        if (degree != 0) {
                            if (degree == 1) {
                                result.append('x');
                            } else {
                                result.append("x^");
                                result.append(degree);
                            }
                        }
                    }
                }

                return result.toString();
            }
            case 23:
                try {
                    // Building the bitmap here also caches it. A NotFoundException gives an empty
                    // string instead of propagating.
                    return this.getBinaryBitmap().toString();
                } catch (NotFoundException exception) {
                    return "";
                }
            default:
                return super.toString();
        }
    }
    public int toIndex(int y) {
        // The offset is the minY of the bounding-box copy made in the constructor.
        return y - ((BoundingBox)this.first).minY;
    }
    public boolean isZero() {
        // This holds because the constructor strips leading zeros, so index 0 is zero only for the
        // single-term zero polynomial.
        return ((int[])this.second)[0] == 0;
    }
    public VariantHolder scale(int factor) {
        int[] coefficients = (int[])this.second;
        ModulusGF field = (ModulusGF)this.first;
        if (factor == 0) {
            // A factor of 0 returns field.zero rather than a new instance, and a factor of 1 returns
            // this unchanged.
            return field.zero;
        } else if (factor == 1) {
            return this;
        } else {
            int length = coefficients.length;
            int[] product = new int[length];

            for(int index = 0; index < length; ++index) {
                // Each coefficient is multiplied in the field. The constructor then strips any
                // leading zeros the products may create.
                product[index] = field.multiply(coefficients[index], factor);
            }

            return new VariantHolder(field, product);
        }
    }
    public VariantHolder multiply(VariantHolder other) {
        ModulusGF field = (ModulusGF)this.first;
        // The fields must be equal, as in add2. A zero operand on either side returns field.zero.
        if (!field.equals((ModulusGF)other.first)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        } else if (!this.isZero() && !other.isZero()) {
            int[] ownCoefficients = (int[])this.second;
            int ownLength = ownCoefficients.length;
            int[] otherCoefficients = (int[])other.second;
            int otherLength = otherCoefficients.length;
            // Term i of one polynomial and term j of the other land at index i + j, each added
            // into that slot with field.add. Example: lengths 3 and 2 give 4 product slots.
            int[] product = new int[ownLength + otherLength - 1];

            for(int i = 0; i < ownLength; ++i) {
                int ownCoefficient = ownCoefficients[i];

                for(int j = 0; j < otherLength; ++j) {
                    int target = i + j;
                    product[target] = field.add(product[target], field.multiply(ownCoefficient, otherCoefficients[j]));
                }
            }

            return new VariantHolder(field, product);
        } else {
            return field.zero;
        }
    }
    public void applyTypeface(TypefaceResult result) {
        Executor mainExecutor = (Executor) second;
        // second must hold the executor used for delivery, and first the FontRequestCallback that
        // receives the result.
        FontsContractCompat.FontRequestCallback callback = (FontsContractCompat.FontRequestCallback) first;
        // A nonzero result.reason is forwarded as the failure; only otherwise is result.typeface
        // delivered. Both are posted to mainExecutor.
        if (result.reason != 0) {
            mainExecutor.execute(() -> callback.onTypefaceRequestFailed(result.reason));
            return;
        }
        mainExecutor.execute(() -> callback.onTypefaceRetrieved(result.typeface));
    }
    public void setPadding(int left, int top, int right, int bottom) {
        // second must hold the CardView, and the padding is applied inside its card content area.
        CardView cardView = ((CardView)this.second);
        cardView.setContentPadding(left, top, right, bottom);
    }
}
