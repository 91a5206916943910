/*
 * Rebuilds parcelled objects of one kind chosen by an integer selector, covering sign-in accounts
 * and options, location requests, results and related records, media-session types, web images and
 * sparse arrays. Most kinds are stored as tagged fields: the object's end position comes first,
 * then repeated header-plus-body pairs that a loop dispatches by field id, with unknown ids
 * skipped. A few kinds use a fixed layout instead, or hand the parcel to a constructor or another
 * creator. The same selector drives newArray, so the two switches must map each value to the same
 * class.
 */
package app.parcel;

import android.accounts.Account;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.os.WorkSource;
import android.support.v4.media.MediaBrowserCompat$MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat$QueueItem;
import android.support.v4.media.session.MediaSessionCompat$ResultReceiverWrapper;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.h;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import remote.RemoteCallback;
import remote.CallbackConstants;
import remote.RemoteCallbackProxy;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.internal.location.zze;
import com.google.android.gms.internal.location.zzeb;
import com.google.android.gms.internal.location.zzed;
import com.google.android.gms.internal.location.zzef;
import com.google.android.gms.internal.location.zzeh;
import com.google.android.gms.internal.location.zzh;
import com.google.android.gms.internal.location.zzj;
import com.google.android.gms.internal.location.zzl;
import com.google.android.gms.location.DeviceOrientationRequest;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.zzad;
import com.google.android.gms.location.zzal;
import com.google.android.material.internal.ParcelableSparseBooleanArray;
import com.google.android.material.internal.ParcelableSparseIntArray;

import checks.ArgumentChecks;

import reader.ParcelReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.WorkSourceUtil;

/**
 * One creator serves many Parcelable kinds. The type chosen at construction fixes, for the life of
 * the instance, both which object createFromParcel rebuilds and which array newArray allocates.
 */
public final class SwitchingParcelCreator implements Parcelable.Creator {
    /**
     * Selector for both switches. Values 0 through 28 each pick a specific kind, and any other
     * value, negatives included, falls to the default branch and is decoded as a LocationResult.
     */
    public final int type;

    /**
     * The selector is stored without a range check, so an out-of-range value only shows up later,
     * as LocationResult decoding.
     */
    public SwitchingParcelCreator(int type) {
        this.type = type;
    }

    /**
     * Reads one object starting at the parcel's current position, and each branch returns
     * directly. Selectors 0 to 10, 21, 22, 25 to 28 and the default use the tagged-field loop.
     * Selectors 11 to 20, 23 and 24 read a fixed layout or delegate to a constructor or another
     * creator.
     */
    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (type) {
            default:
                // validateObjectHeader supplies the end position that bounds the loop. Each pass
                // reads a header int, and its low 16 bits, kept by the char cast, give the field
                // id. The ParcelReader call for that id then consumes the body, and ids with no
                // case go to skipUnknownField, so a writer may add fields this reader does not
                // know.
                int resultEnd = ParcelReader.validateObjectHeader(parcel);
                // Starts from LocationResult.o, which is kept when field 1 never appears. If field
                // 1 appears twice, the later list replaces the earlier one.
                List locations = LocationResult.o;
                while (parcel.dataPosition() < resultEnd) {
                    int resultField = parcel.readInt();
                    // Only field id 1 carries data here, and every other id is skipped.
                    if ((char) resultField != 1) {
                        ParcelReader.skipUnknownField(parcel, resultField);
                    } else {
                        locations = ParcelReader.createTypedList(parcel, resultField, Location.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, resultEnd);
                return new LocationResult(locations);
            case 28:
                int requestEnd = ParcelReader.validateObjectHeader(parcel);
                // These values stand in for any field the parcel omits, so a parcel holding only
                // field 1 still yields a complete request with these numbers in every other slot.
                int parsedPriority = 102;
                long parsedInterval = 3600000L;
                long parsedMinInterval = 600000L;
                long parsedMaxDelay = 0L;
                long parsedDuration = Long.MAX_VALUE;
                long parsedMaxAge = -1L;
                int parsedMaxUpdates = Integer.MAX_VALUE;
                float parsedMinDistance = 0.0f;
                boolean parsedWaitFlag = false;
                long parsedExpiration = Long.MAX_VALUE;
                int parsedGranularity = 0;
                int parsedThrottle = 0;
                boolean parsedBypass = false;
                // Starts as a new, empty WorkSource rather than null, and is replaced only when
                // field 16 is present.
                android.os.WorkSource workSource = new android.os.WorkSource();
                zze clientImpersonation = null;
                while (parcel.dataPosition() < requestEnd) {
                    int requestField = parcel.readInt();
                    // The char literals '\b', '\n', '\f' and '\r' are ids 8, 10, 12 and 13. Ids 4
                    // and 14 have no case and are skipped like unknown ids.
                    switch ((char) requestField) {
                        case 1:
                            parsedPriority = ParcelReader.readInt(parcel, requestField);
                            break;
                        case 2:
                            parsedInterval = ParcelReader.readLong(parcel, requestField);
                            break;
                        case 3:
                            parsedMinInterval = ParcelReader.readLong(parcel, requestField);
                            break;
                        case 5:
                            parsedExpiration = ParcelReader.readLong(parcel, requestField);
                            break;
                        case 6:
                            parsedMaxUpdates = ParcelReader.readInt(parcel, requestField);
                            break;
                        case 7:
                            parsedMinDistance = ParcelReader.readFloat(parcel, requestField);
                            break;
                        case '\b':
                            parsedMaxDelay = ParcelReader.readLong(parcel, requestField);
                            break;
                        case 9:
                            parsedWaitFlag = ParcelReader.readBoolean(parcel, requestField);
                            break;
                        case '\n':
                            parsedDuration = ParcelReader.readLong(parcel, requestField);
                            break;
                        case 11:
                            parsedMaxAge = ParcelReader.readLong(parcel, requestField);
                            break;
                        case '\f':
                            parsedGranularity = ParcelReader.readInt(parcel, requestField);
                            break;
                        case '\r':
                            parsedThrottle = ParcelReader.readInt(parcel, requestField);
                            break;
                        case 15:
                            parsedBypass = ParcelReader.readBoolean(parcel, requestField);
                            break;
                        case 16:
                            workSource = (android.os.WorkSource) ParcelReader.createParcelable(parcel, requestField, android.os.WorkSource.CREATOR);
                            break;
                        case 17:
                            clientImpersonation = (zze) ParcelReader.createParcelable(parcel, requestField, zze.CREATOR);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, requestField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, requestEnd);
                // Argument order does not follow the field ids. The field 8 delay comes fourth,
                // field 5 fifth and field 10 sixth, then fields 6, 7, 9, 11, 12, 13, 15, 16 and
                // 17. A new field has to be placed by constructor position, not by id.
                return new LocationRequest(
                    parsedPriority,
                    parsedInterval,
                    parsedMinInterval,
                    parsedMaxDelay,
                    parsedExpiration,
                    parsedDuration,
                    parsedMaxUpdates,
                    parsedMinDistance,
                    parsedWaitFlag,
                    parsedMaxAge,
                    parsedGranularity,
                    parsedThrottle,
                    parsedBypass,
                    workSource,
                    clientImpersonation);
            case 27:
                // Two optional fields, a boolean at id 1 and a zze at id 2. They stay false and
                // null when absent.
                int workSourceEnd = ParcelReader.validateObjectHeader(parcel);
                boolean zzadFlag = false;
                zze zzadImpersonation = null;
                while (parcel.dataPosition() < workSourceEnd) {
                    int workSourceField = parcel.readInt();
                    switch ((char) workSourceField) {
                        case 1:
                            zzadFlag = ParcelReader.readBoolean(parcel, workSourceField);
                            break;
                        case 2:
                            zzadImpersonation = (zze) ParcelReader.createParcelable(parcel, workSourceField, zze.CREATOR);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, workSourceField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, workSourceEnd);
                return new zzad(zzadFlag, zzadImpersonation);
            case 26:
                int availabilityEnd = ParcelReader.validateObjectHeader(parcel);
                // Field 4 defaults to 1000, and fields 1 and 2 each default to 1 when the parcel
                // leaves them out.
                int availabilityCode = 1000;
                int firstStatus = 1;
                int secondStatus = 1;
                long elapsedTime = 0L;
                zzal[] locationAvailabilitySet = null;
                while (parcel.dataPosition() < availabilityEnd) {
                    int availabilityField = parcel.readInt();
                    switch ((char) availabilityField) {
                        case 1:
                            firstStatus = ParcelReader.readInt(parcel, availabilityField);
                            break;
                        case 2:
                            secondStatus = ParcelReader.readInt(parcel, availabilityField);
                            break;
                        case 3:
                            elapsedTime = ParcelReader.readLong(parcel, availabilityField);
                            break;
                        case 4:
                            availabilityCode = ParcelReader.readInt(parcel, availabilityField);
                            break;
                        case 5:
                            locationAvailabilitySet = (zzal[]) ParcelReader.createTypedArray(parcel, availabilityField, zzal.CREATOR);
                            break;
                        case 6:
                            // Field 6 is read only so the cursor moves past its body. Its value is
                            // not passed to the constructor.
                            ParcelReader.readBoolean(parcel, availabilityField);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, availabilityField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, availabilityEnd);
                // The field 4 value goes first, ahead of fields 1, 2, 3 and the array from field
                // 5, which stays null when absent.
                return new LocationAvailability(availabilityCode, firstStatus, secondStatus, elapsedTime, locationAvailabilitySet);
            case 25:
                int lastEnd = ParcelReader.validateObjectHeader(parcel);
                // Field 1 falls back to Long.MAX_VALUE, while fields 2, 3 and 5 fall back to 0,
                // false and null.
                long lastField = Long.MAX_VALUE;
                int lastMode = 0;
                boolean lastFlag = false;
                zze lastImpersonation = null;
                while (parcel.dataPosition() < lastEnd) {
                    int lastFieldType = parcel.readInt();
                    switch ((char) lastFieldType) {
                        case 1:
                            lastField = ParcelReader.readLong(parcel, lastFieldType);
                            break;
                        case 2:
                            lastMode = ParcelReader.readInt(parcel, lastFieldType);
                            break;
                        case 3:
                            lastFlag = ParcelReader.readBoolean(parcel, lastFieldType);
                            break;
                        // Field 4 shares the default branch, so it is skipped exactly like an
                        // unknown id.
                        case 4:
                        default:
                            ParcelReader.skipUnknownField(parcel, lastFieldType);
                            break;
                        case 5:
                            lastImpersonation = (zze) ParcelReader.createParcelable(parcel, lastFieldType, zze.CREATOR);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, lastEnd);
                return new LastLocationRequest(lastField, lastMode, lastFlag, lastImpersonation);
            case 24:
                // Fixed layout with no tagged fields: a count, then that many int keys, then that
                // many int values.
                int accuracyLength = parcel.readInt();
                SparseIntArray intArray = new ParcelableSparseIntArray(accuracyLength);
                // Both arrays are sized from the count, so readIntArray fills exactly that many
                // entries. A count of 0 gives an empty map.
                int[] keys = new int[accuracyLength];
                int[] values = new int[accuracyLength];
                parcel.readIntArray(keys);
                parcel.readIntArray(values);
                // keys[i] pairs with values[i]. If a key repeats, the later value wins, because
                // put replaces an existing mapping.
                for (int i = 0; i < accuracyLength; i++) {
                    intArray.put(keys[i], values[i]);
                }
                return intArray;
            case 23:
                // Same layout as selector 24, but the values are booleans read by readBooleanArray
                // after the int keys.
                int confidenceLength = parcel.readInt();
                SparseBooleanArray booleanArray = new ParcelableSparseBooleanArray(confidenceLength);
                int[] confidenceKeys = new int[confidenceLength];
                boolean[] confidenceValues = new boolean[confidenceLength];
                parcel.readIntArray(confidenceKeys);
                parcel.readBooleanArray(confidenceValues);
                // Pairs each key with the boolean at the same index, so key order in the parcel
                // does not matter for lookups.
                for (int i = 0; i < confidenceLength; i++) {
                    booleanArray.put(confidenceKeys[i], confidenceValues[i]);
                }
                return booleanArray;
            case 22:
                // Four optional fields. The ints default to 0 and the Uri to null, and the
                // constructor takes them in id order 1, 2, 3, 4.
                int webImageEnd = ParcelReader.validateObjectHeader(parcel);
                int imageVersion = 0;
                int imageWidth = 0;
                int imageHeight = 0;
                Uri imageUri = null;
                while (parcel.dataPosition() < webImageEnd) {
                    int webImageField = parcel.readInt();
                    switch ((char) webImageField) {
                        case 1:
                            imageVersion = ParcelReader.readInt(parcel, webImageField);
                            break;
                        case 2:
                            imageUri = (Uri) ParcelReader.createParcelable(parcel, webImageField, Uri.CREATOR);
                            break;
                        case 3:
                            imageWidth = ParcelReader.readInt(parcel, webImageField);
                            break;
                        case 4:
                            imageHeight = ParcelReader.readInt(parcel, webImageField);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, webImageField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, webImageEnd);
                return new WebImage(imageVersion, imageUri, imageWidth, imageHeight);
            case 21:
                // Field 1 is passed first, then field 2, then the Bundle from field 3. Absent ints
                // stay 0 and an absent Bundle stays null.
                int optionsExtensionEnd = ParcelReader.validateObjectHeader(parcel);
                int extensionType = 0;
                Bundle extensionBundle = null;
                int extensionVersion = 0;
                while (parcel.dataPosition() < optionsExtensionEnd) {
                    int optionsExtensionField = parcel.readInt();
                    switch ((char) optionsExtensionField) {
                        case 1:
                            extensionVersion = ParcelReader.readInt(parcel, optionsExtensionField);
                            break;
                        case 2:
                            extensionType = ParcelReader.readInt(parcel, optionsExtensionField);
                            break;
                        case 3:
                            extensionBundle = ParcelReader.createBundle(parcel, optionsExtensionField);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, optionsExtensionField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, optionsExtensionEnd);
                return new GoogleSignInOptionsExtensionParcelable(extensionVersion, extensionType, extensionBundle);
            case 20:
                // Fixed layout: a single strong binder. When the binder is null, no callback
                // object is built and null is stored on the receiver.
                android.support.v4.os.ResultReceiver resultReceiver = new android.support.v4.os.ResultReceiver();
                IBinder callbackBinder = parcel.readStrongBinder();
                int callbackInt = CallbackConstants.CODE;
                RemoteCallback remoteCallback = null;
                if (callbackBinder != null) {
                    // queryLocalInterface returns the callback object directly only when the
                    // binder belongs to this process. The instanceof test also routes a local
                    // interface of another type to the proxy, so the stored value is always a
                    // RemoteCallback.
                    IInterface callback = callbackBinder.queryLocalInterface(RemoteCallback.DESCRIPTOR);
                    if (callback != null && callback instanceof RemoteCallback) {
                        remoteCallback = (RemoteCallback) callback;
                    } else {
                        // Not in this process: talk to the binder through a proxy.
                        RemoteCallbackProxy proxy = new RemoteCallbackProxy();
                        proxy.remote = callbackBinder;
                        remoteCallback = proxy;
                    }
                }
                resultReceiver.n = remoteCallback;
                return resultReceiver;
            case 19:
                // PlaybackStateCompat reads its own layout from the parcel, so the cursor ends
                // wherever its constructor leaves it.
                return new PlaybackStateCompat(parcel);
            case 18:
                ParcelableVolumeInfo volumeInfo = new ParcelableVolumeInfo();
                // Five untagged ints. They must be read in the order the writer put them, which
                // assigns n, p, q, r and then o, not alphabetical order.
                volumeInfo.n = parcel.readInt();
                volumeInfo.p = parcel.readInt();
                volumeInfo.q = parcel.readInt();
                volumeInfo.r = parcel.readInt();
                volumeInfo.o = parcel.readInt();
                return volumeInfo;
            case 17:
                // A null ClassLoader makes the framework fall back to its default loader when it
                // resolves the nested Parcelable's class.
                return new MediaSessionCompat$Token(parcel.readParcelable((ClassLoader) null), null);
            case 16:
                MediaSessionCompat$ResultReceiverWrapper wrapper = new MediaSessionCompat$ResultReceiverWrapper();
                // The nested layout belongs to the framework ResultReceiver creator, and only its
                // result is kept on the wrapper.
                wrapper.n = ResultReceiver.CREATOR.createFromParcel(parcel);
                return wrapper;
            case 15:
                return new MediaSessionCompat$QueueItem(parcel);
            case 14:
                // Untagged layout: exactly one int followed by one float, read in that order as
                // the constructor's two arguments.
                return new RatingCompat(parcel.readInt(), parcel.readFloat());
            case 13:
                return new MediaMetadataCompat(parcel);
            case 12:
                // The SDK level is read once, and only the media URI fallback below uses it.
                int sdkInt = Build.VERSION.SDK_INT;
                Object mediaDescription = MediaDescription.CREATOR.createFromParcel(parcel);
                // A null from the framework creator is passed straight through, so no compat
                // object is built.
                if (mediaDescription == null) {
                    return null;
                }
                MediaDescription frameworkDescription = (MediaDescription) mediaDescription;
                String mediaId = frameworkDescription.getMediaId();
                CharSequence title = frameworkDescription.getTitle();
                CharSequence subtitle = frameworkDescription.getSubtitle();
                CharSequence description = frameworkDescription.getDescription();
                Bitmap iconBitmap = frameworkDescription.getIconBitmap();
                Uri iconUri = frameworkDescription.getIconUri();
                Bundle extras = frameworkDescription.getExtras();
                Uri extrasUri;
                // Extras may carry the media URI under a support-library key. When extras is null,
                // the URI lookup is skipped and extrasUri stays null.
                if (extras != null) {
                    h.k(extras);
                    extrasUri = (Uri) extras.getParcelable("android.support.v4.media.description.MEDIA_URI");
                } else {
                    extrasUri = null;
                }
                if (extrasUri != null) {
                    // Only runs when the extras held a URI. Extras of exactly {MEDIA_URI,
                    // NULL_BUNDLE_FLAG} become null. Extras of {MEDIA_URI, k} hold two keys but no
                    // flag, so both support keys are removed and {k} is kept.
                    if (!extras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") || extras.size() != 2) {
                        extras.remove("android.support.v4.media.description.MEDIA_URI");
                        extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG");
                    } else {
                        extras = null;
                    }
                }
                Uri uri;
                // A URI found in the extras takes precedence. Otherwise getMediaUri is consulted
                // on SDK 23 or later, and below 23 the uri stays null.
                if (extrasUri != null) {
                    uri = extrasUri;
                } else {
                    uri = null;
                    if (sdkInt >= 23) {
                        uri = frameworkDescription.getMediaUri();
                    }
                }
                // The constructor receives the extras after the support keys were removed, or
                // null, and the URI chosen above.
                MediaDescriptionCompat descriptionCompat = new MediaDescriptionCompat(mediaId, title, subtitle, description, iconBitmap, iconUri, extras, uri);
                descriptionCompat.v = mediaDescription;
                return descriptionCompat;
            // MediaBrowserCompat$MediaItem reads its own layout through its constructor.
            case 11:
                return new MediaBrowserCompat$MediaItem(parcel);
            case 10:
                // One optional field, a Status at id 1, which stays null when absent.
                int statusEnd = ParcelReader.validateObjectHeader(parcel);
                Status status = null;
                while (parcel.dataPosition() < statusEnd) {
                    int statusField = parcel.readInt();
                    if ((char) statusField != 1) {
                        ParcelReader.skipUnknownField(parcel, statusField);
                    } else {
                        status = (Status) ParcelReader.createParcelable(parcel, statusField, Status.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, statusEnd);
                return new zzl(status);
            case 9:
                // Field 1 defaults to 1. Fields 3 and 4 are raw binders read as they are, and
                // neither is turned into an interface here.
                int jEnd = ParcelReader.validateObjectHeader(parcel);
                IBinder deviceOrientationListener = null;
                IBinder jsonConverter = null;
                int jVersion = 1;
                zzh jRequest = null;
                while (parcel.dataPosition() < jEnd) {
                    int jField = parcel.readInt();
                    switch ((char) jField) {
                        case 1:
                            jVersion = ParcelReader.readInt(parcel, jField);
                            break;
                        case 2:
                            jRequest = (zzh) ParcelReader.createParcelable(parcel, jField, zzh.CREATOR);
                            break;
                        case 3:
                            deviceOrientationListener = ParcelReader.readIBinder(parcel, jField);
                            break;
                        case 4:
                            jsonConverter = ParcelReader.readIBinder(parcel, jField);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, jField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, jEnd);
                // Argument order follows ids 1, 2, 3 and 4, with either binder null when its field
                // is missing.
                return new zzj(jVersion, jRequest, deviceOrientationListener, jsonConverter);
            case 8:
                int orientationEnd = ParcelReader.validateObjectHeader(parcel);
                // The request and client list start from zzh.r and zzh.q and are replaced only
                // when fields 1 or 2 appear. The tag stays null when absent.
                String orientationTag = null;
                DeviceOrientationRequest orientationRequest = zzh.r;
                List<ClientIdentity> orientationClients = zzh.q;
                while (parcel.dataPosition() < orientationEnd) {
                    int orientationField = parcel.readInt();
                    switch ((char) orientationField) {
                        case 1:
                            orientationRequest = (DeviceOrientationRequest) ParcelReader.createParcelable(parcel, orientationField, DeviceOrientationRequest.CREATOR);
                            break;
                        case 2:
                            orientationClients = ParcelReader.createTypedList(parcel, orientationField, ClientIdentity.CREATOR);
                            break;
                        case 3:
                            orientationTag = ParcelReader.createString(parcel, orientationField);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, orientationField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, orientationEnd);
                return new zzh(orientationRequest, orientationClients, orientationTag);
            case 7:
                // Ids 2 and 5 have no case, so they are skipped. The int defaults to 0 and every
                // reference field to null.
                int clientIdentityEnd = ParcelReader.validateObjectHeader(parcel);
                int identityCode = 0;
                String packageName = null;
                String attributionTag = null;
                String featureName = null;
                List featureAttributions = null;
                zze identityImpersonation = null;
                while (parcel.dataPosition() < clientIdentityEnd) {
                    int identityField = parcel.readInt();
                    switch ((char) identityField) {
                        case 1:
                            identityCode = ParcelReader.readInt(parcel, identityField);
                            break;
                        case 3:
                            packageName = ParcelReader.createString(parcel, identityField);
                            break;
                        case 4:
                            attributionTag = ParcelReader.createString(parcel, identityField);
                            break;
                        case 6:
                            featureName = ParcelReader.createString(parcel, identityField);
                            break;
                        case 7:
                            identityImpersonation = (zze) ParcelReader.createParcelable(parcel, identityField, zze.CREATOR);
                            break;
                        case 8:
                            featureAttributions = ParcelReader.createTypedList(parcel, identityField, Feature.CREATOR);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, identityField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, clientIdentityEnd);
                // Argument order is ids 1, 3, 4, 6, then the list from id 8, and the zze from id 7
                // last.
                return new zze(identityCode, packageName, attributionTag, featureName, featureAttributions, identityImpersonation);
            case 6:
                int locationHintEnd = ParcelReader.validateObjectHeader(parcel);
                // Unlike the other string fields in this class, the tag starts non-null, so a
                // parcel without field 3 still gives a non-null tag.
                String locationHintTag = "";
                List locationHintEntries = null;
                PendingIntent locationHintIntent = null;
                while (parcel.dataPosition() < locationHintEnd) {
                    int hintField = parcel.readInt();
                    switch ((char) hintField) {
                        case 1:
                            locationHintEntries = ParcelReader.createStringList(parcel, hintField);
                            break;
                        case 2:
                            locationHintIntent = (PendingIntent) ParcelReader.createParcelable(parcel, hintField, PendingIntent.CREATOR);
                            break;
                        case 3:
                            locationHintTag = ParcelReader.createString(parcel, hintField);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, hintField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, locationHintEnd);
                // Arguments follow ids 1, 2, 3: the string list, the PendingIntent, then the tag.
                return new zzeh(locationHintEntries, locationHintIntent, locationHintTag);
            case 5:
                int locationFixEnd = ParcelReader.validateObjectHeader(parcel);
                String provider = null;
                double latitude = 0.0d;
                double longitude = 0.0d;
                float accuracy = 0.0f;
                long timestamp = 0;
                int flags = 0;
                int n = 0;
                // Field 9 defaults to -1, while every other numeric field defaults to zero.
                int altitudeField = -1;
                short deviceTimeField = 0;
                while (parcel.dataPosition() < locationFixEnd) {
                    int locationFixField = parcel.readInt();
                    switch ((char) locationFixField) {
                        case 1:
                            provider = ParcelReader.createString(parcel, locationFixField);
                            break;
                        case 2:
                            timestamp = ParcelReader.readLong(parcel, locationFixField);
                            break;
                        case 3:
                            // Fields 3, 4 and 5 pass the expected byte width, 4 or 8, to
                            // checkFieldSize and then read the body directly from the parcel.
                            ParcelReader.checkFieldSize(parcel, locationFixField, 4);
                            // The int is narrowed to a short, keeping its low 16 bits. For
                            // example, 70000 becomes 4464, and -1 stays -1.
                            deviceTimeField = (short) parcel.readInt();
                            break;
                        case 4:
                            ParcelReader.checkFieldSize(parcel, locationFixField, 8);
                            latitude = parcel.readDouble();
                            break;
                        case 5:
                            ParcelReader.checkFieldSize(parcel, locationFixField, 8);
                            longitude = parcel.readDouble();
                            break;
                        case 6:
                            accuracy = ParcelReader.readFloat(parcel, locationFixField);
                            break;
                        case 7:
                            flags = ParcelReader.readInt(parcel, locationFixField);
                            break;
                        case 8:
                            n = ParcelReader.readInt(parcel, locationFixField);
                            break;
                        case 9:
                            altitudeField = ParcelReader.readInt(parcel, locationFixField);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, locationFixField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, locationFixEnd);
                // Arguments are ordered by ids 1, 7, 3, 4, 5, 6, 2, 8, 9, not by id, so a swap
                // between the two doubles or the two ints would go unnoticed by the compiler.
                return new zzef(provider, flags, deviceTimeField, latitude, longitude, accuracy, timestamp, n, altitudeField);
            case 4:
                // Field 1 defaults to 1 and id 7 is skipped. Fields 3, 5 and 6 are raw binders,
                // and field 4 is a PendingIntent.
                int activityRecognitionEnd = ParcelReader.validateObjectHeader(parcel);
                zzeb outRequest = null;
                IBinder activityRecognitionClient = null;
                IBinder transport = null;
                PendingIntent activityRecognitionIntent = null;
                IBinder activityRecognitionCallback = null;
                String activityRecognitionTag = null;
                int activityRecognitionVersion = 1;
                while (parcel.dataPosition() < activityRecognitionEnd) {
                    int activityRecognitionField = parcel.readInt();
                    switch ((char) activityRecognitionField) {
                        case 1:
                            activityRecognitionVersion = ParcelReader.readInt(parcel, activityRecognitionField);
                            break;
                        case 2:
                            outRequest = (zzeb) ParcelReader.createParcelable(parcel, activityRecognitionField, zzeb.CREATOR);
                            break;
                        case 3:
                            activityRecognitionClient = ParcelReader.readIBinder(parcel, activityRecognitionField);
                            break;
                        case 4:
                            activityRecognitionIntent = (PendingIntent) ParcelReader.createParcelable(parcel, activityRecognitionField, PendingIntent.CREATOR);
                            break;
                        case 5:
                            transport = ParcelReader.readIBinder(parcel, activityRecognitionField);
                            break;
                        case 6:
                            activityRecognitionCallback = ParcelReader.readIBinder(parcel, activityRecognitionField);
                            break;
                        case 8:
                            activityRecognitionTag = ParcelReader.createString(parcel, activityRecognitionField);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, activityRecognitionField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, activityRecognitionEnd);
                // Arguments follow ids 1, 2, 3, then 5 before 4, then 6 and 8, so the transport
                // binder comes ahead of the PendingIntent.
                return new zzed(activityRecognitionVersion, outRequest, activityRecognitionClient, transport, activityRecognitionIntent, activityRecognitionCallback, activityRecognitionTag);
            case 3:
                // Reads a wrapper holding a nested LocationRequest plus override fields, then
                // returns a zzeb whose request is rebuilt from the nested one with the overrides
                // applied.
                int distanceEnd = ParcelReader.validateObjectHeader(parcel);
                // Long.MAX_VALUE marks field 14 as absent, so later code can tell an omitted
                // override from a supplied one.
                long maxAgeOverride = Long.MAX_VALUE;
                LocationRequest rawRequest = null;
                List<ClientIdentity> historyClients = null;
                boolean forceGranularity = false;
                boolean forceThrottle = false;
                boolean forceBypass = false;
                boolean forceWait = false;
                while (parcel.dataPosition() < distanceEnd) {
                    int distanceField = parcel.readInt();
                    switch ((char) distanceField) {
                        case 1:
                            rawRequest = (LocationRequest) ParcelReader.createParcelable(parcel, distanceField, LocationRequest.CREATOR);
                            break;
                        // Ids 2, 3, 4 and 6 share the default branch and are skipped with any
                        // unknown id.
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        default:
                            ParcelReader.skipUnknownField(parcel, distanceField);
                            break;
                        case 5:
                            historyClients = ParcelReader.createTypedList(parcel, distanceField, ClientIdentity.CREATOR);
                            break;
                        case 13:
                            // Field 13 is read only to move the cursor past it, and the string is
                            // dropped.
                            ParcelReader.createString(parcel, distanceField);
                            break;
                        case 8:
                            forceGranularity = ParcelReader.readBoolean(parcel, distanceField);
                            break;
                        case 9:
                            forceThrottle = ParcelReader.readBoolean(parcel, distanceField);
                            break;
                        case 14:
                            maxAgeOverride = ParcelReader.readLong(parcel, distanceField);
                            break;
                        case 11:
                            forceBypass = ParcelReader.readBoolean(parcel, distanceField);
                            break;
                        case 12:
                            forceWait = ParcelReader.readBoolean(parcel, distanceField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, distanceEnd);
                zzeb requestWrapper = new zzeb();
                // Validate the embedded request, then rebuild it with the legacy override fields applied.
                int priority = rawRequest.n;
                long intervalMillis = rawRequest.o;
                ArgumentChecks.checkArgument("intervalMillis must be greater than or equal to 0", intervalMillis >= 0L);
                // Only 100, 102, 104 and 105 pass. For example, 101 throws
                // IllegalArgumentException with the text "priority 101 must be a
                // Priority.PRIORITY_* constant".
                if (priority != 100 && priority != 102 && priority != 104 && priority != 105) {
                    throw new IllegalArgumentException(String.format("priority %d must be a Priority.PRIORITY_* constant", priority));
                }
                long minUpdateIntervalMillis = rawRequest.p;
                // Accepts -1 as well as any non-negative value, so -1 passes and -5 fails the
                // check.
                ArgumentChecks.checkArgument("minUpdateIntervalMillis must be greater than or equal to 0, or IMPLICIT_MIN_UPDATE_INTERVAL",
                        minUpdateIntervalMillis == -1L || minUpdateIntervalMillis >= 0L);
                long maxUpdateDelayMillis = rawRequest.q;
                ArgumentChecks.checkArgument("maxUpdateDelayMillis must be greater than or equal to 0", maxUpdateDelayMillis >= 0L);
                long durationMillis = rawRequest.r;
                // Zero fails here, unlike the interval and delay checks above, which accept 0.
                ArgumentChecks.checkArgument("durationMillis must be greater than 0", durationMillis > 0L);
                int maxUpdates = rawRequest.s;
                // maxUpdates must be at least 1, and the distance below must be non-negative.
                ArgumentChecks.checkArgument("maxUpdates must be greater than 0", maxUpdates > 0);
                float minUpdateDistanceMeters = rawRequest.t;
                ArgumentChecks.checkArgument("minUpdateDistanceMeters must be greater than or equal to 0", minUpdateDistanceMeters >= 0.0F);
                boolean waitForAccurate = rawRequest.u_3;
                long maxUpdateAgeMillis = rawRequest.v;
                // As with the minimum interval, -1 is accepted alongside any non-negative age.
                ArgumentChecks.checkArgument("maxUpdateAgeMillis must be greater than or equal to 0, or IMPLICIT_MAX_UPDATE_AGE",
                        maxUpdateAgeMillis == -1L || maxUpdateAgeMillis >= 0L);
                int granularity = rawRequest.w;
                // Granularity and throttle behaviour each accept only 0, 1 or 2. Any other value
                // throws with the offending number in the message.
                if (granularity != 0 && granularity != 1 && granularity != 2) {
                    throw new IllegalArgumentException(String.format("granularity %d must be a Granularity.GRANULARITY_* constant", granularity));
                }
                int throttleBehavior = rawRequest.x;
                if (throttleBehavior != 0 && throttleBehavior != 1 && throttleBehavior != 2) {
                    throw new IllegalArgumentException(String.format("throttle behavior %d must be a ThrottleBehavior.THROTTLE_* constant",
                            throttleBehavior));
                }
                boolean bypass = rawRequest.y;
                WorkSource requestWorkSource = rawRequest.z;
                zze requestImpersonation = rawRequest.A;
                // Passes when there is no impersonation, or when its s field is null.
                ArgumentChecks.checkTrue(requestImpersonation == null || requestImpersonation.s == null);
                // A null client list leaves the embedded work source in place, and an empty list
                // clears it to null. Otherwise a new WorkSource is filled with each identity's n
                // and o through WorkSourceUtil.add, in list order.
                if (historyClients != null) {
                    if (historyClients.isEmpty()) {
                        requestWorkSource = null;
                    } else {
                        requestWorkSource = new WorkSource();
                        int clientCount = historyClients.size();
                        for (int clientIndex = 0; clientIndex < clientCount; clientIndex++) {
                            ClientIdentity identity = historyClients.get(clientIndex);
                            WorkSourceUtil.add(requestWorkSource, identity.n, identity.o);
                        }
                    }
                }
                // Each set flag forces its value: granularity 1, throttle 2, bypass true, wait
                // true. A false flag keeps the embedded value, so an override can turn a setting
                // on but never off.
                int finalGranularity = forceGranularity ? 1 : granularity;
                int finalThrottle = forceThrottle ? 2 : throttleBehavior;
                boolean finalBypass = forceBypass ? true : bypass;
                boolean finalWait = forceWait ? true : waitForAccurate;
                // A supplied override must itself pass the -1-or-non-negative check. When absent,
                // the embedded maxUpdateAgeMillis is used.
                if (maxAgeOverride != Long.MAX_VALUE) {
                    ArgumentChecks.checkArgument("maxUpdateAgeMillis must be greater than or equal to 0, or IMPLICIT_MAX_UPDATE_AGE",
                            maxAgeOverride == -1L || maxAgeOverride >= 0L);
                } else {
                    maxAgeOverride = maxUpdateAgeMillis;
                }
                // With interval 1000 and min interval 5000, priority 100 gives min(5000, 1000) =
                // 1000, while priority 105 keeps 5000. A min interval of -1 gives 1000 for any
                // priority.
                long finalMinInterval = minUpdateIntervalMillis == -1L ? intervalMillis
                        : priority != 105 ? Math.min(minUpdateIntervalMillis, intervalMillis) : minUpdateIntervalMillis;
                // The delay is raised to at least the interval. Delay 0 with interval 1000 becomes
                // 1000, and delay 3000 stays 3000.
                long finalMaxDelay = Math.max(maxUpdateDelayMillis, intervalMillis);
                // A resolved age of -1 becomes the interval. With interval 1000, an age of -1
                // gives 1000, and 0 stays 0.
                long finalMaxAge = maxAgeOverride == -1L ? intervalMillis : maxAgeOverride;
                // A fresh WorkSource is built from requestWorkSource, so the rebuilt request holds
                // its own instance rather than the one on rawRequest.
                WorkSource copiedWorkSource = new WorkSource(requestWorkSource);
                // The expiration slot is fixed at Long.MAX_VALUE, so whatever expiration the
                // embedded request carried is not carried over.
                requestWrapper.n = new LocationRequest(
                    priority,
                    intervalMillis,
                    finalMinInterval,
                    finalMaxDelay,
                    Long.MAX_VALUE,
                    durationMillis,
                    maxUpdates,
                    minUpdateDistanceMeters,
                    finalWait,
                    finalMaxAge,
                    finalGranularity,
                    finalThrottle,
                    finalBypass,
                    copiedWorkSource,
                    requestImpersonation);
                return requestWrapper;
            case 2:
                // Field 1 defaults to 0 and id 5 is skipped. Fields 2 and 3 are raw binders, field
                // 4 a PendingIntent and field 6 a string.
                int logHistoryEnd = ParcelReader.validateObjectHeader(parcel);
                int logHistoryVersion = 0;
                IBinder requestsArray = null;
                IBinder removalsArray = null;
                PendingIntent logHistoryIntent = null;
                String logHistoryTag = null;
                while (parcel.dataPosition() < logHistoryEnd) {
                    int logHistoryField = parcel.readInt();
                    switch ((char) logHistoryField) {
                        case 1:
                            logHistoryVersion = ParcelReader.readInt(parcel, logHistoryField);
                            break;
                        case 2:
                            requestsArray = ParcelReader.readIBinder(parcel, logHistoryField);
                            break;
                        case 3:
                            removalsArray = ParcelReader.readIBinder(parcel, logHistoryField);
                            break;
                        case 4:
                            logHistoryIntent = (PendingIntent) ParcelReader.createParcelable(parcel, logHistoryField, PendingIntent.CREATOR);
                            break;
                        case 5:
                        default:
                            ParcelReader.skipUnknownField(parcel, logHistoryField);
                            break;
                        case 6:
                            logHistoryTag = ParcelReader.createString(parcel, logHistoryField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, logHistoryEnd);
                // Arguments follow ids 1, 2, 3, 4, 6.
                return new zzdz(logHistoryVersion, requestsArray, removalsArray, logHistoryIntent, logHistoryTag);
            case 1:
                // Every field is optional: ints and booleans default to 0 and false, lists and
                // strings to null.
                int optionsEnd = ParcelReader.validateObjectHeader(parcel);
                int optionsVersion = 0;
                ArrayList opScopes = null;
                Account account = null;
                boolean optionsIdToken = false;
                boolean optionsServerAuth = false;
                ArrayList extensionList = null;
                String hostedDomain = null;
                String serverClientId = null;
                boolean forceRefresh = false;
                String logSessionId = null;
                while (parcel.dataPosition() < optionsEnd) {
                    int optionsField = parcel.readInt();
                    switch ((char) optionsField) {
                        case 1:
                            optionsVersion = ParcelReader.readInt(parcel, optionsField);
                            break;
                        case 2:
                            opScopes = ParcelReader.createTypedList(parcel, optionsField, Scope.CREATOR);
                            break;
                        case 3:
                            account = (Account) ParcelReader.createParcelable(parcel, optionsField, Account.CREATOR);
                            break;
                        case 4:
                            optionsIdToken = ParcelReader.readBoolean(parcel, optionsField);
                            break;
                        case 5:
                            optionsServerAuth = ParcelReader.readBoolean(parcel, optionsField);
                            break;
                        case 6:
                            forceRefresh = ParcelReader.readBoolean(parcel, optionsField);
                            break;
                        case 7:
                            serverClientId = ParcelReader.createString(parcel, optionsField);
                            break;
                        case 8:
                            hostedDomain = ParcelReader.createString(parcel, optionsField);
                            break;
                        case 9:
                            extensionList = ParcelReader.createTypedList(parcel, optionsField, GoogleSignInOptionsExtensionParcelable.CREATOR);
                            break;
                        case 10:
                            logSessionId = ParcelReader.createString(parcel, optionsField);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, optionsField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, optionsEnd);
                Object optionsCreator = GoogleSignInOptions.CREATOR;
                // Extensions are keyed by each extension's o value. If two extensions share a key,
                // the later one in the list replaces the earlier, and a missing field 9 gives an
                // empty map rather than null.
                HashMap extensionMap = new HashMap<>();
                if (extensionList != null) {
                    int extensionCount = extensionList.size();
                    for (int i = 0; i < extensionCount; i++) {
                        GoogleSignInOptionsExtensionParcelable extension = (GoogleSignInOptionsExtensionParcelable) extensionList.get(i);
                        extensionMap.put(extension.o, extension);
                    }
                }
                // Argument order is ids 1, 2, 3, 4, 5, then 6 before 7 and 8, then the extension
                // map and id 10.
                return new GoogleSignInOptions(optionsVersion, opScopes, account, optionsIdToken, optionsServerAuth, forceRefresh, serverClientId, hostedDomain, extensionMap, logSessionId);
            case 0:
                int accountEnd = ParcelReader.validateObjectHeader(parcel);
                // This local shadows the selector field of the same name, so inside this branch
                // type means the parcelled field 1 value, not the selector.
                int type = 0;
                long expirationTime = 0;
                String accountId = null;
                String idToken = null;
                String email = null;
                String displayName = null;
                Uri photoUrl = null;
                String serverAuthCode = null;
                String obfuscatedId = null;
                List<Scope> grantedScopes = null;
                String givenName = null;
                String familyName = null;
                while (parcel.dataPosition() < accountEnd) {
                    int accountField = parcel.readInt();
                    switch ((char) accountField) {
                        case 1:
                            type = ParcelReader.readInt(parcel, accountField);
                            break;
                        case 2:
                            accountId = ParcelReader.createString(parcel, accountField);
                            break;
                        case 3:
                            idToken = ParcelReader.createString(parcel, accountField);
                            break;
                        case 4:
                            email = ParcelReader.createString(parcel, accountField);
                            break;
                        case 5:
                            displayName = ParcelReader.createString(parcel, accountField);
                            break;
                        case 6:
                            photoUrl = (Uri) ParcelReader.createParcelable(parcel, accountField, Uri.CREATOR);
                            break;
                        case 7:
                            serverAuthCode = ParcelReader.createString(parcel, accountField);
                            break;
                        case 8:
                            expirationTime = ParcelReader.readLong(parcel, accountField);
                            break;
                        case 9:
                            obfuscatedId = ParcelReader.createString(parcel, accountField);
                            break;
                        case 10:
                            grantedScopes = ParcelReader.createTypedList(parcel, accountField, Scope.CREATOR);
                            break;
                        case 11:
                            givenName = ParcelReader.createString(parcel, accountField);
                            break;
                        case 12:
                            familyName = ParcelReader.createString(parcel, accountField);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, accountField);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, accountEnd);
                // Arguments follow field ids 1 through 12 in order, with expirationTime as the
                // only long among them.
                return new GoogleSignInAccount(type, accountId, idToken, email, displayName, photoUrl, serverAuthCode, expirationTime, obfuscatedId, grantedScopes, givenName, familyName);
        }
    }

    /**
     * Mirrors the selector mapping of createFromParcel one for one, including the default branch
     * for LocationResult. A new selector value has to be added to both switches.
     */
    @Override
    public Object[] newArray(int size) {
        switch (type) {
            default:
                return new LocationResult[size];
            case 28:
                return new LocationRequest[size];
            case 27:
                return new zzad[size];
            case 26:
                return new LocationAvailability[size];
            case 25:
                return new LastLocationRequest[size];
            case 24:
                // The arrays use the concrete Parcelable subclasses that createFromParcel
                // instantiates, not the plain SparseIntArray and SparseBooleanArray types.
                return new ParcelableSparseIntArray[size];
            case 23:
                return new ParcelableSparseBooleanArray[size];
            case 22:
                return new WebImage[size];
            case 21:
                return new GoogleSignInOptionsExtensionParcelable[size];
            case 20:
                // The element type is the support-library ResultReceiver built for selector 20,
                // not android.os.ResultReceiver.
                return new android.support.v4.os.ResultReceiver[size];
            case 19:
                return new PlaybackStateCompat[size];
            case 18:
                return new ParcelableVolumeInfo[size];
            case 17:
                return new MediaSessionCompat$Token[size];
            case 16:
                return new MediaSessionCompat$ResultReceiverWrapper[size];
            case 15:
                return new MediaSessionCompat$QueueItem[size];
            case 14:
                return new RatingCompat[size];
            case 13:
                return new MediaMetadataCompat[size];
            case 12:
                return new MediaDescriptionCompat[size];
            case 11:
                return new MediaBrowserCompat$MediaItem[size];
            case 10:
                return new zzl[size];
            case 9:
                return new zzj[size];
            case 8:
                return new zzh[size];
            case 7:
                return new zze[size];
            case 6:
                return new zzeh[size];
            case 5:
                return new zzef[size];
            case 4:
                return new zzed[size];
            case 3:
                return new zzeb[size];
            case 2:
                return new zzdz[size];
            case 1:
                return new GoogleSignInOptions[size];
            case 0:
                return new GoogleSignInAccount[size];
        }
    }
}
