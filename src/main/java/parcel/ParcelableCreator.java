/*
 * Builds Android parcelable objects of one of many types from a Parcel, choosing the type by the
 * kind value fixed when the creator is made. For every kind except 10 and 24, createFromParcel
 * reads a length-bounded object. It loops over int field headers until the read position reaches
 * the object's end, dispatches on the field id in the low 16 bits of each header, skips ids it
 * does not know and leaves absent fields at their defaults, then builds the result. Kind 10 hands
 * the parcel to the BinderWrapper constructor, and kind 24 reads a fixed sequence of values with
 * no headers. newArray allocates arrays of the element type that matches each kind, and
 * writeGetServiceRequest writes the same field layout that kind 13 reads back.
 */
package parcel;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.CursorWindow;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.BinderWrapper;
import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.common.internal.zax;
import com.google.android.gms.common.internal.zzak;
import com.google.android.gms.common.internal.zzk;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;
import com.google.android.gms.common.server.FavaDiagnosticsEntity;
import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.converter.zac;
import com.google.android.gms.common.server.response.FastJsonResponse$Field;
import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zam;
import com.google.android.gms.common.server.response.zan;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zai;
import com.google.android.gms.signin.internal.zak;
import com.google.android.material.badge.BadgeState$State;
import com.google.firebase.messaging.RemoteMessage;

import reader.ParcelReader;
import writer.ParcelWriter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One instance serves one type: kind is fixed at construction, and both createFromParcel and
 * newArray switch on it, so the two always agree for a given creator. Values 0 to 28 each select
 * their own type; any other value, including a negative one, falls to the default branches of both
 * methods and so gets the zan type.
 */
public final class ParcelableCreator implements Parcelable.Creator {
    /**
     * Selects the type this creator reads and allocates; being final, a creator never changes type
     * after it is built.
     */
    public final int kind;

    /**
     * No range check is done here; an out-of-range kind is accepted and later handled by the
     * default branches.
     */
    public ParcelableCreator(final int kind) {
        this.kind = kind;
    }

    /**
     * Reads one object of the selected kind from the parcel's current position onward. In the
     * header-based kinds, fields may come in any order, and a repeated id is simply read again, so
     * its later value overwrites the earlier local before the object is built.
     */
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // Case numbers here line up one for one with the case numbers in newArray, so adding a
        // kind means adding it to both switches.
        switch (kind) {
            case 0: {
                // readObjectEnd consumes the object envelope and yields the absolute position
                // where this object's fields stop. The loop compares dataPosition against that
                // position, so data that follows this object is never read as one of its fields.
                int end = ParcelReader.readObjectEnd(parcel);
                Bundle bundle = null;
                CursorWindow[] windows = null;
                String[] columns = null;
                int field1000 = 0;
                int field3 = 0;
                // A zero-field object exits this loop at once, and the DataHolder is then built
                // entirely from the defaults above.
                while (parcel.dataPosition() < end) {
                    // Casting the header to char keeps only its low 16 bits, and those bits are
                    // the field id the switch matches; for example a header of 0x00080003 is
                    // dispatched as field 3. The full int is still passed to ParcelReader so it
                    // can work out the field's extent.
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            // Column names are read inline rather than through a helper: the size
                            // taken from the header bounds the field, and a size of 0 stands for a
                            // null array.
                            int size = ParcelReader.readSize(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                columns = null;
                            } else {
                                // start was captured before this read so the jump below can be
                                // measured from the beginning of the field's payload.
                                columns = parcel.createStringArray();
                                // Moves to the end of the field by its declared size instead of
                                // relying on where createStringArray stopped, so any extra bytes
                                // inside the field cannot shift the position of the next header.
                                parcel.setDataPosition(start + size);
                            }
                            break;
                        case 2:
                            // If field 2 never appears, windows stays null and is passed to the
                            // constructor as null.
                            windows = (CursorWindow[]) ParcelReader.readTypedArray(parcel, header, CursorWindow.CREATOR);
                            break;
                        case 3:
                            field3 = ParcelReader.readInt(parcel, header);
                            break;
                        case 4:
                            // Field 4 is an optional Bundle; when absent the constructor receives
                            // null.
                            bundle = ParcelReader.readBundle(parcel, header);
                            break;
                        // Field 1000 is matched like any other id; because the id comes from a
                        // char cast, any id from 0 to 65535 can be matched.
                        case 1000:
                            field1000 = ParcelReader.readInt(parcel, header);
                            break;
                        default:
                            // Unknown ids are skipped using the size carried in their header, so a
                            // parcel holding extra fields still parses; every header loop in this
                            // method uses the same rule.
                            ParcelReader.skipUnknown(parcel, header);
                            break;
                    }
                }
                // Called once the loop exits, with the end position from readObjectEnd; every
                // header-based branch follows the same order of envelope, loop, finish, then
                // construction.
                ParcelReader.finishObject(parcel, end);
                // Constructor arguments put field 1000 first, then fields 1, 2, 3 and 4; absent
                // fields arrive as null for the arrays and the bundle, and as 0 for the ints.
                DataHolder holder = new DataHolder(field1000, columns, windows, field3, bundle);
                // Map each column name to its index
                holder.p = new Bundle();
                int column = 0;
                while (true) {
                    String[] columnNames = holder.o;
                    if (column >= columnNames.length) {
                        break;
                    }
                    // The lookup bundle is filled from holder.o after construction. With duplicate
                    // names, Bundle.putInt replaces the earlier entry, so the last index wins:
                    // columns {a, b, a} map a to 2 and b to 1. An empty name array yields an empty
                    // bundle.
                    holder.p.putInt(columnNames[column], column);
                    column++;
                }
                // Record the first row of each window
                CursorWindow[] holderWindows = holder.q;
                // One entry per window, so an empty window array yields an empty t and the loop
                // below does nothing.
                holder.t = new int[holderWindows.length];
                int rowOffset = 0;
                for (int i = 0; i < holderWindows.length; i++) {
                    holder.t[i] = rowOffset;
                    // The subtraction cancels the old offset, because rowOffset + rows -
                    // (rowOffset - start) equals start + rows, so after each step rowOffset is
                    // that window's start position plus its row count. t[0] is therefore always 0,
                    // and t[i] is where window i-1 ends. For windows starting at 0 with 10 rows
                    // and at 10 with 5 rows, t is {0, 10}, and a second window starting at 8 would
                    // still get 10.
                    rowOffset += holderWindows[i].getNumRows() - (rowOffset - holderWindows[i].getStartPosition());
                }
                return holder;
            }
            // Only field 2 is read. Every other id, including 1, is skipped, and a parcel without
            // field 2 produces a message built from a null bundle.
            case 1: {
                int end = ParcelReader.readObjectEnd(parcel);
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        ParcelReader.skipUnknown(parcel, header);
                    } else {
                        bundle = ParcelReader.readBundle(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new RemoteMessage(bundle);
            }
            // Field 1 is an int and field 2 a string, but the constructor takes the string first
            // and the int second.
            case 2: {
                int end = ParcelReader.readObjectEnd(parcel);
                String field2 = null;
                int field1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelReader.skipUnknown(parcel, header);
                        } else {
                            field2 = ParcelReader.readString(parcel, header);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new ClientIdentity(field2, field1);
            }
            // Field 2 is a list read with the MethodInvocation creator, the type that case 4
            // builds; when absent, the list stays null.
            case 3: {
                int end = ParcelReader.readObjectEnd(parcel);
                ArrayList invocations = null;
                int field1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelReader.skipUnknown(parcel, header);
                        } else {
                            invocations = ParcelReader.readTypedList(parcel, header, MethodInvocation.CREATOR);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new TelemetryData(field1, invocations);
            }
            // Nine fields are read through a flat switch. Each starts at 0 or null except field 9,
            // whose default is -1.
            case 4: {
                int end = ParcelReader.readObjectEnd(parcel);
                String field6 = null;
                String field7 = null;
                long field4 = 0;
                long field5 = 0;
                int field1 = 0;
                int field2 = 0;
                int field3 = 0;
                int field8 = 0;
                // Because of this initial value, a parcel that omits field 9 yields -1 for it
                // rather than 0.
                int field9 = -1;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            field1 = ParcelReader.readInt(parcel, header);
                            break;
                        case 2:
                            field2 = ParcelReader.readInt(parcel, header);
                            break;
                        case 3:
                            field3 = ParcelReader.readInt(parcel, header);
                            break;
                        case 4:
                            field4 = ParcelReader.readLong(parcel, header);
                            break;
                        case 5:
                            field5 = ParcelReader.readLong(parcel, header);
                            break;
                        case 6:
                            field6 = ParcelReader.readString(parcel, header);
                            break;
                        case 7:
                            field7 = ParcelReader.readString(parcel, header);
                            break;
                        case 8:
                            field8 = ParcelReader.readInt(parcel, header);
                            break;
                        case 9:
                            field9 = ParcelReader.readInt(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknown(parcel, header);
                            break;
                    }
                }
                ParcelReader.finishObject(parcel, end);
                // Arguments follow field id order, 1 through 9.
                return new MethodInvocation(field1, field2, field3, field4, field5, field6, field7, field8, field9);
            }
            // Fields 2 and 4 are nested parcelables, read with the platform Account creator and
            // the GoogleSignInAccount creator. The int fields 1 and 3 sit between them in the
            // constructor, which takes all four in id order.
            case 5: {
                int end = ParcelReader.readObjectEnd(parcel);
                Account account = null;
                GoogleSignInAccount signInAccount = null;
                int field1 = 0;
                int field3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    ParcelReader.skipUnknown(parcel, header);
                                } else {
                                    signInAccount = (GoogleSignInAccount) ParcelReader.readParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                                }
                            } else {
                                field3 = ParcelReader.readInt(parcel, header);
                            }
                        } else {
                            account = (Account) ParcelReader.readParcelable(parcel, header, Account.CREATOR);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new zat(field1, account, field3, signInAccount);
            }
            // Field 2 is a raw binder, field 3 a nested ConnectionResult, and fields 4 and 5 are
            // booleans that default to false; the constructor takes all five in id order.
            case 6: {
                int end = ParcelReader.readObjectEnd(parcel);
                IBinder binder = null;
                ConnectionResult result = null;
                int field1 = 0;
                boolean field4 = false;
                boolean field5 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    if (fieldId != 5) {
                                        ParcelReader.skipUnknown(parcel, header);
                                    } else {
                                        field5 = ParcelReader.readBoolean(parcel, header);
                                    }
                                } else {
                                    field4 = ParcelReader.readBoolean(parcel, header);
                                }
                            } else {
                                result = (ConnectionResult) ParcelReader.readParcelable(parcel, header, ConnectionResult.CREATOR);
                            }
                        } else {
                            binder = ParcelReader.readBinder(parcel, header);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new zav(field1, binder, result, field4, field5);
            }
            // Field 4 is a Scope array that stays null when absent. Case 13, by contrast, starts
            // its scopes from a shared default array.
            case 7: {
                int end = ParcelReader.readObjectEnd(parcel);
                Scope[] scopes = null;
                int field1 = 0;
                int field2 = 0;
                int field3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    ParcelReader.skipUnknown(parcel, header);
                                } else {
                                    scopes = (Scope[]) ParcelReader.readTypedArray(parcel, header, Scope.CREATOR);
                                }
                            } else {
                                field3 = ParcelReader.readInt(parcel, header);
                            }
                        } else {
                            field2 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new zax(field1, field2, field3, scopes);
            }
            // Fields 2 and 3 are booleans, and fields 1, 4 and 5 are ints. Case 12 nests this same
            // type as its field 1.
            case 8: {
                int end = ParcelReader.readObjectEnd(parcel);
                int field1 = 0;
                boolean field2 = false;
                boolean field3 = false;
                int field4 = 0;
                int field5 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    if (fieldId != 5) {
                                        ParcelReader.skipUnknown(parcel, header);
                                    } else {
                                        field5 = ParcelReader.readInt(parcel, header);
                                    }
                                } else {
                                    field4 = ParcelReader.readInt(parcel, header);
                                }
                            } else {
                                field3 = ParcelReader.readBoolean(parcel, header);
                            }
                        } else {
                            field2 = ParcelReader.readBoolean(parcel, header);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new RootTelemetryConfiguration(field1, field2, field3, field4, field5);
            }
            // Reads a single int field; every other id is skipped, and a missing field 1 gives 0.
            case 9: {
                int end = ParcelReader.readObjectEnd(parcel);
                int field1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        ParcelReader.skipUnknown(parcel, header);
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new zzak(field1);
            }
            // BinderWrapper reads itself through its own constructor, so no envelope or end
            // position is handled here, and the layout it reads is set by that class alone.
            case 10:
                return new BinderWrapper(parcel);
            // Field 1 is a Bundle, field 2 a Feature array, field 3 an int and field 4 a nested
            // ConnectionTelemetryConfiguration, the type that case 12 builds.
            case 11: {
                int end = ParcelReader.readObjectEnd(parcel);
                Bundle bundle = null;
                Feature[] features = null;
                ConnectionTelemetryConfiguration telemetryConfiguration = null;
                int field3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    ParcelReader.skipUnknown(parcel, header);
                                } else {
                                    telemetryConfiguration = (ConnectionTelemetryConfiguration) ParcelReader.readParcelable(parcel, header, ConnectionTelemetryConfiguration.CREATOR);
                                }
                            } else {
                                field3 = ParcelReader.readInt(parcel, header);
                            }
                        } else {
                            features = (Feature[]) ParcelReader.readTypedArray(parcel, header, Feature.CREATOR);
                        }
                    } else {
                        bundle = ParcelReader.readBundle(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                // This is the only header-based branch that builds its result with a no-argument
                // constructor and then assigns the fields directly.
                zzk created = new zzk();
                // Ids map to members in order: 1 to n, 2 to o, 3 to p and 4 to q. Absent fields
                // leave null, or 0 for p.
                created.n = bundle;
                created.o = features;
                created.p = field3;
                created.q = telemetryConfiguration;
                return created;
            }
            // Fields 4 and 6 are int arrays that stay null when absent. Field 1 nests a
            // RootTelemetryConfiguration, the type that case 8 builds.
            case 12: {
                int end = ParcelReader.readObjectEnd(parcel);
                RootTelemetryConfiguration rootConfiguration = null;
                int[] field4 = null;
                int[] field6 = null;
                boolean field2 = false;
                boolean field3 = false;
                int field5 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            rootConfiguration = (RootTelemetryConfiguration) ParcelReader.readParcelable(parcel, header, RootTelemetryConfiguration.CREATOR);
                            break;
                        case 2:
                            field2 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case 3:
                            field3 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case 4:
                            field4 = ParcelReader.readIntArray(parcel, header);
                            break;
                        case 5:
                            field5 = ParcelReader.readInt(parcel, header);
                            break;
                        case 6:
                            field6 = ParcelReader.readIntArray(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknown(parcel, header);
                            break;
                    }
                }
                ParcelReader.finishObject(parcel, end);
                // Constructor arguments follow id order 1 to 6.
                return new ConnectionTelemetryConfiguration(rootConfiguration, field2, field3, field4, field5, field6);
            }
            // Reads what writeGetServiceRequest below writes: ids 1 to 15, with no 9. Unlike most
            // branches, the defaults are not all null. The bundle starts empty, scopes start as
            // GetServiceRequest.B, and both feature arrays start as GetServiceRequest.C.
            case 13: {
                int end = ParcelReader.readObjectEnd(parcel);
                Bundle bundle = new Bundle();
                // These static arrays are what every request receives when the parcel lacks field
                // 6, 10 or 11.
                Scope[] scopeArr = GetServiceRequest.B;
                Feature[] featureArr = GetServiceRequest.C;
                IBinder binder = null;
                Account account = null;
                // Both feature fields start as the same default array; reading field 10 replaces
                // only featureArr and reading field 11 only secondFeatureArr.
                Feature[] secondFeatureArr = featureArr;
                String field15 = null;
                String field4 = null;
                boolean field12 = false;
                int field3 = 0;
                int field1 = 0;
                int field2 = 0;
                boolean field14 = false;
                int field13 = 0;
                // Id 9 has no case here, so if it ever appears it is skipped like any unknown
                // field.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            field1 = ParcelReader.readInt(parcel, header);
                            break;
                        case 2:
                            field2 = ParcelReader.readInt(parcel, header);
                            break;
                        case 3:
                            field3 = ParcelReader.readInt(parcel, header);
                            break;
                        case 4:
                            field4 = ParcelReader.readString(parcel, header);
                            break;
                        case 5:
                            binder = ParcelReader.readBinder(parcel, header);
                            break;
                        case 6:
                            scopeArr = (Scope[]) ParcelReader.readTypedArray(parcel, header, Scope.CREATOR);
                            break;
                        case 7:
                            // A field 7 present in the parcel replaces the empty default bundle
                            // with whatever readBundle returns.
                            bundle = ParcelReader.readBundle(parcel, header);
                            break;
                        case 8:
                            account = (Account) ParcelReader.readParcelable(parcel, header, Account.CREATOR);
                            break;
                        case 10:
                            featureArr = (Feature[]) ParcelReader.readTypedArray(parcel, header, Feature.CREATOR);
                            break;
                        case 11:
                            secondFeatureArr = (Feature[]) ParcelReader.readTypedArray(parcel, header, Feature.CREATOR);
                            break;
                        case 12:
                            // Booleans 12 and 14 are written as int 1 or 0 by the writer below and
                            // read back here by readBoolean.
                            field12 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case 13:
                            field13 = ParcelReader.readInt(parcel, header);
                            break;
                        case 14:
                            field14 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case 15:
                            field15 = ParcelReader.readString(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknown(parcel, header);
                            break;
                    }
                }
                ParcelReader.finishObject(parcel, end);
                // The constructor takes fields in id order, 1 to 15 without 9. This order and the
                // write order in writeGetServiceRequest must stay matched when a field is added.
                return new GetServiceRequest(field1, field2, field3, field4, binder, scopeArr, bundle, account, featureArr, secondFeatureArr, field12, field13, field14, field15);
            }
            // Field 3 is a nested Intent read with the platform Intent creator; ints 1 and 2 come
            // before it in the constructor.
            case 14: {
                int end = ParcelReader.readObjectEnd(parcel);
                Intent intent = null;
                int field1 = 0;
                int field2 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                ParcelReader.skipUnknown(parcel, header);
                            } else {
                                intent = (Intent) ParcelReader.readParcelable(parcel, header, Intent.CREATOR);
                            }
                        } else {
                            field2 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new zaa(field1, field2, intent);
            }
            // Field 1 is a string list and field 2 a string, yet the constructor takes the string
            // before the list.
            case 15: {
                int end = ParcelReader.readObjectEnd(parcel);
                ArrayList strings = null;
                String field2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelReader.skipUnknown(parcel, header);
                        } else {
                            field2 = ParcelReader.readString(parcel, header);
                        }
                    } else {
                        strings = ParcelReader.readStringList(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new zag(field2, strings);
            }
            // Field 2 nests a zat, the type that case 5 builds, read here with zat.CREATOR; an
            // absent field leaves null.
            case 16: {
                int end = ParcelReader.readObjectEnd(parcel);
                zat field2 = null;
                int field1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelReader.skipUnknown(parcel, header);
                        } else {
                            field2 = (zat) ParcelReader.readParcelable(parcel, header, zat.CREATOR);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new zai(field1, field2);
            }
            // Field 2 nests a ConnectionResult and field 3 a zav, the type that case 6 builds;
            // both stay null when absent.
            case 17: {
                int end = ParcelReader.readObjectEnd(parcel);
                ConnectionResult result = null;
                zav field3 = null;
                int field1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                ParcelReader.skipUnknown(parcel, header);
                            } else {
                                field3 = (zav) ParcelReader.readParcelable(parcel, header, zav.CREATOR);
                            }
                        } else {
                            result = (ConnectionResult) ParcelReader.readParcelable(parcel, header, ConnectionResult.CREATOR);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new zak(field1, result, field3);
            }
            // Field 1 is a boolean and field 2 an int, and the constructor takes them swapped,
            // with the int first.
            case 18: {
                int end = ParcelReader.readObjectEnd(parcel);
                boolean field1 = false;
                int field2 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelReader.skipUnknown(parcel, header);
                        } else {
                            field2 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        field1 = ParcelReader.readBoolean(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new ModuleAvailabilityResponse(field2, field1);
            }
            // Reads one nested PendingIntent at field 1; without it, the response is built with
            // null.
            case 19: {
                int end = ParcelReader.readObjectEnd(parcel);
                PendingIntent pendingIntent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        ParcelReader.skipUnknown(parcel, header);
                    } else {
                        pendingIntent = (PendingIntent) ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new ModuleInstallIntentResponse(pendingIntent);
            }
            // Uses the same two ids as case 18 but with the types reversed: here field 1 is the
            // int and field 2 the boolean, passed in id order.
            case 20: {
                int end = ParcelReader.readObjectEnd(parcel);
                boolean field2 = false;
                int field1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelReader.skipUnknown(parcel, header);
                        } else {
                            field2 = ParcelReader.readBoolean(parcel, header);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new ModuleInstallResponse(field1, field2);
            }
            // Fields 3 and 4 are read as boxed Long, so an absent one stays null rather than 0,
            // unlike the int fields 1, 2 and 5, which default to 0.
            case 21: {
                int end = ParcelReader.readObjectEnd(parcel);
                Long field3 = null;
                Long field4 = null;
                int field1 = 0;
                int field2 = 0;
                int field5 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    if (fieldId != 5) {
                                        ParcelReader.skipUnknown(parcel, header);
                                    } else {
                                        field5 = ParcelReader.readInt(parcel, header);
                                    }
                                } else {
                                    field4 = ParcelReader.readLongObject(parcel, header);
                                }
                            } else {
                                field3 = ParcelReader.readLongObject(parcel, header);
                            }
                        } else {
                            field2 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new ModuleInstallStatusUpdate(field1, field2, field3, field4, field5);
            }
            // Field 1 is a Feature list, field 2 a boolean, and fields 3 and 4 are strings, all
            // passed in id order.
            case 22: {
                int end = ParcelReader.readObjectEnd(parcel);
                ArrayList features = null;
                String field3 = null;
                String field4 = null;
                boolean field2 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    ParcelReader.skipUnknown(parcel, header);
                                } else {
                                    field4 = ParcelReader.readString(parcel, header);
                                }
                            } else {
                                field3 = ParcelReader.readString(parcel, header);
                            }
                        } else {
                            field2 = ParcelReader.readBoolean(parcel, header);
                        }
                    } else {
                        features = ParcelReader.readTypedList(parcel, header, Feature.CREATOR);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new ApiFeatureRequest(features, field2, field3, field4);
            }
            // The constructor takes field 1, then field 3, then the string field 2, which is not
            // id order.
            case 23: {
                int end = ParcelReader.readObjectEnd(parcel);
                int field1 = 0;
                String field2 = null;
                int field3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                ParcelReader.skipUnknown(parcel, header);
                            } else {
                                field3 = ParcelReader.readInt(parcel, header);
                            }
                        } else {
                            field2 = ParcelReader.readString(parcel, header);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new FavaDiagnosticsEntity(field1, field3, field2);
            }
            // Reads a fixed sequence with no envelope and no field ids, so every read must match
            // the writer's order and types one for one. A single read out of place shifts every
            // value after it, and unknown or missing values cannot be skipped.
            case 24: {
                BadgeState$State state = new BadgeState$State(0);
                // Defaults, then overwritten from the parcel in write order
                state.v = 255;
                state.x = -2;
                state.y = -2;
                state.z = -2;
                state.G = true;
                state.n = parcel.readInt();
                // Boxed values come through readSerializable and are cast. A null written on the
                // other side arrives as null, since casting null never fails, while a value of
                // another type throws ClassCastException.
                state.o = (Integer) parcel.readSerializable();
                state.p = (Integer) parcel.readSerializable();
                state.q = (Integer) parcel.readSerializable();
                state.r = (Integer) parcel.readSerializable();
                state.s = (Integer) parcel.readSerializable();
                state.t = (Integer) parcel.readSerializable();
                state.u = (Integer) parcel.readSerializable();
                // v, x, y and z were given defaults above but are read unconditionally here, so
                // the values from the parcel replace those defaults.
                state.v = parcel.readInt();
                state.w = parcel.readString();
                state.x = parcel.readInt();
                state.y = parcel.readInt();
                state.z = parcel.readInt();
                state.B = parcel.readString();
                state.C = parcel.readString();
                state.D = parcel.readInt();
                state.F = (Integer) parcel.readSerializable();
                state.H = (Integer) parcel.readSerializable();
                state.I = (Integer) parcel.readSerializable();
                state.J = (Integer) parcel.readSerializable();
                state.K = (Integer) parcel.readSerializable();
                state.L = (Integer) parcel.readSerializable();
                state.M = (Integer) parcel.readSerializable();
                // Member order here is P, then N, then O; it follows the write order, not the
                // letters.
                state.P = (Integer) parcel.readSerializable();
                state.N = (Integer) parcel.readSerializable();
                state.O = (Integer) parcel.readSerializable();
                state.G = (Boolean) parcel.readSerializable();
                // Locale is read through Java serialization like the boxed Integer and Boolean
                // values.
                state.A = (Locale) parcel.readSerializable();
                state.Q = (Boolean) parcel.readSerializable();
                return state;
            }
            // Field 2 nests a StringToIntConverter, the type that case 26 builds. The result type
            // is written with its full package name because the imported zaa is a different class,
            // the one case 14 builds.
            case 25: {
                int end = ParcelReader.readObjectEnd(parcel);
                int field1 = 0;
                StringToIntConverter converter = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelReader.skipUnknown(parcel, header);
                        } else {
                            converter = (StringToIntConverter) ParcelReader.readParcelable(parcel, header, StringToIntConverter.CREATOR);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new com.google.android.gms.common.server.converter.zaa(field1, converter);
            }
            // Field 2 is a list read with the zac creator, whose type is what case 27 builds;
            // field 1 is an int.
            case 26: {
                int end = ParcelReader.readObjectEnd(parcel);
                ArrayList entries = null;
                int field1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelReader.skipUnknown(parcel, header);
                        } else {
                            entries = ParcelReader.readTypedList(parcel, header, zac.CREATOR);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new StringToIntConverter(field1, entries);
            }
            // As in case 23, the string field 2 is passed last, after the ints from fields 1 and
            // 3.
            case 27: {
                int end = ParcelReader.readObjectEnd(parcel);
                int field1 = 0;
                String field2 = null;
                int field3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                ParcelReader.skipUnknown(parcel, header);
                            } else {
                                field3 = ParcelReader.readInt(parcel, header);
                            }
                        } else {
                            field2 = ParcelReader.readString(parcel, header);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new zac(field1, field3, field2);
            }
            // Field 3 nests a FastJsonResponse$Field; the constructor takes all three fields in id
            // order.
            case 28: {
                int end = ParcelReader.readObjectEnd(parcel);
                String field2 = null;
                FastJsonResponse$Field jsonField = null;
                int field1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                ParcelReader.skipUnknown(parcel, header);
                            } else {
                                jsonField = (FastJsonResponse$Field) ParcelReader.readParcelable(parcel, header, FastJsonResponse$Field.CREATOR);
                            }
                        } else {
                            field2 = ParcelReader.readString(parcel, header);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new zam(field1, field2, jsonField);
            }
            // Handles every kind outside 0 to 28. Field 2 is a list read with the zal creator and
            // field 3 a string, and the constructor takes the string before the list.
            default: {
                int end = ParcelReader.readObjectEnd(parcel);
                ArrayList entries = null;
                String field3 = null;
                int field1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                ParcelReader.skipUnknown(parcel, header);
                            } else {
                                field3 = ParcelReader.readString(parcel, header);
                            }
                        } else {
                            entries = ParcelReader.readTypedList(parcel, header, zal.CREATOR);
                        }
                    } else {
                        field1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.finishObject(parcel, end);
                return new zan(field1, field3, entries);
            }
        }
    }

    /**
     * Returns an array whose element type matches what createFromParcel builds for the same kind,
     * including the shared default branch. size goes straight into array creation, so a negative
     * size throws NegativeArraySizeException.
     */
    @Override
    public final Object[] newArray(final int size) {
        switch (kind) {
            case 0:
                return new DataHolder[size];
            case 1:
                return new RemoteMessage[size];
            case 2:
                return new ClientIdentity[size];
            case 3:
                return new TelemetryData[size];
            case 4:
                return new MethodInvocation[size];
            case 5:
                return new zat[size];
            case 6:
                return new zav[size];
            case 7:
                return new zax[size];
            case 8:
                return new RootTelemetryConfiguration[size];
            case 9:
                return new zzak[size];
            case 10:
                return new BinderWrapper[size];
            case 11:
                return new zzk[size];
            case 12:
                return new ConnectionTelemetryConfiguration[size];
            case 13:
                return new GetServiceRequest[size];
            case 14:
                return new zaa[size];
            case 15:
                return new zag[size];
            case 16:
                return new zai[size];
            case 17:
                return new zak[size];
            case 18:
                return new ModuleAvailabilityResponse[size];
            case 19:
                return new ModuleInstallIntentResponse[size];
            case 20:
                return new ModuleInstallResponse[size];
            case 21:
                return new ModuleInstallStatusUpdate[size];
            case 22:
                return new ApiFeatureRequest[size];
            case 23:
                return new FavaDiagnosticsEntity[size];
            case 24:
                return new BadgeState$State[size];
            case 25:
                return new com.google.android.gms.common.server.converter.zaa[size];
            case 26:
                return new StringToIntConverter[size];
            case 27:
                return new zac[size];
            case 28:
                return new zam[size];
            default:
                return new zan[size];
        }
    }

    /**
     * Writes a GetServiceRequest in the layout that case 13 reads: an object envelope, then fields
     * 1 to 15 without 9, each tagged with its id. flags is passed on only to the array and
     * parcelable writers.
     */
    public static void writeGetServiceRequest(final GetServiceRequest getServiceRequest, final Parcel parcel, final int flags) {
        // The returned position is handed to endObjectHeader after the final field, so every field
        // must be written between these two calls.
        int headerStart = ParcelWriter.beginObjectHeader(parcel, 20293);
        int field1 = getServiceRequest.n;
        // Int fields are written inline: a header for the id with length 4, the byte size of an
        // int, and then the value itself.
        ParcelWriter.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(field1);
        int field2 = getServiceRequest.o;
        ParcelWriter.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(field2);
        int field3 = getServiceRequest.p;
        ParcelWriter.writeFieldHeader(parcel, 3, 4);
        parcel.writeInt(field3);
        // String, binder, array, bundle and parcelable fields go through helpers that write their
        // own headers and take their field id as an argument.
        ParcelWriter.writeStringField(parcel, 4, getServiceRequest.q);
        ParcelWriter.writeIBinderField(parcel, 5, getServiceRequest.r);
        // Fields 6, 10 and 11 are written in the same order that the reader's switch lists them,
        // and field 9 is never written.
        ParcelWriter.writeTypedArrayField(parcel, 6, getServiceRequest.s, flags);
        ParcelWriter.writeBundleField(parcel, 7, getServiceRequest.t);
        ParcelWriter.writeParcelableField(parcel, 8, getServiceRequest.u, flags);
        ParcelWriter.writeTypedArrayField(parcel, 10, getServiceRequest.v, flags);
        ParcelWriter.writeTypedArrayField(parcel, 11, getServiceRequest.w, flags);
        // Booleans are stored as int 1 or 0 under a 4-byte header, the form that readBoolean in
        // case 13 reads back for fields 12 and 14.
        int field12 = getServiceRequest.x ? 1 : 0;
        ParcelWriter.writeFieldHeader(parcel, 12, 4);
        parcel.writeInt(field12);
        int field13 = getServiceRequest.y;
        ParcelWriter.writeFieldHeader(parcel, 13, 4);
        parcel.writeInt(field13);
        int field14 = getServiceRequest.z ? 1 : 0;
        ParcelWriter.writeFieldHeader(parcel, 14, 4);
        parcel.writeInt(field14);
        ParcelWriter.writeStringField(parcel, 15, getServiceRequest.A);
        // Closes the object opened at headerStart, after field 15, which is the highest id that
        // case 13 matches.
        ParcelWriter.endObjectHeader(parcel, headerStart);
    }
}
