package app.parcel2;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.WorkSource;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.versionedparcelable.ParcelImpl;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.zzo;
import com.google.android.gms.common.zzq;
import com.google.android.gms.common.zzs;
import com.google.android.gms.internal.location.zze;
import com.google.android.gms.internal.location.zzef;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.DeviceOrientation;
import com.google.android.gms.location.DeviceOrientationRequest;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SleepClassifyEvent;
import com.google.android.gms.location.SleepSegmentEvent;
import com.google.android.gms.location.SleepSegmentRequest;
import com.google.android.gms.location.zzal;
import com.google.android.gms.location.zzas;
import com.google.android.gms.location.zzb;

import checks.ArgumentChecks;

import parceling.ParcelReader;

import nullcheck.NullChecks;

import java.util.ArrayList;

public final class LocationParcelCreator implements Parcelable.Creator {
    public final int kind;
    public LocationParcelCreator(int kind){
        this.kind=kind;
    };

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind){
            case 0: {
                int end=ParcelReader.validateObjectHeader(parcel);
                ArrayList<LocationRequest> requests=null;
                boolean flag2=false;
                boolean flag3=false;
                while(parcel.dataPosition()<end) {
                    int header=parcel.readInt();
                    char fieldId=(char)header;
                    if(fieldId!='\u0001') {
                        if(fieldId!='\u0002') {
                            if(fieldId!='\u0003') {
                                ParcelReader.skipUnknownField(parcel,header);
                            }
                            else{
                                flag3=ParcelReader.readBoolean(parcel,header);
                            }
                        }
                        else{
                            flag2=ParcelReader.readBoolean(parcel,header);
                        }
                    }
                    else{
                        requests=ParcelReader.createTypedList(parcel, header, LocationRequest.CREATOR);
                    }
                }

                ParcelReader.ensureAtEnd(parcel,end);
                return new LocationSettingsRequest(requests,flag2,flag3);
            }
            case 1: {
                int end = ParcelReader.validateObjectHeader(parcel);
                Status status = null;
                LocationSettingsStates states = null;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            ParcelReader.skipUnknownField(parcel, header);
                        } else {
                            states = (LocationSettingsStates) ParcelReader.createParcelable(parcel, header, LocationSettingsStates.CREATOR);
                        }
                    } else {
                        status = (Status) ParcelReader.createParcelable(parcel, header, Status.CREATOR);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new LocationSettingsResult(status, states);
            }
            case 2: {
                int end = ParcelReader.validateObjectHeader(parcel);
                boolean flag1 = false;
                boolean flag2 = false;
                boolean flag3 = false;
                boolean flag4 = false;
                boolean flag5 = false;
                boolean flag6 = false;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            flag1 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0002':
                            flag2 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0003':
                            flag3 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0004':
                            flag4 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0005':
                            flag5 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0006':
                            flag6 = ParcelReader.readBoolean(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new LocationSettingsStates(flag1, flag2, flag3, flag4, flag5, flag6);
            }
            case 3: {
                int end = ParcelReader.validateObjectHeader(parcel);
                long long3 = -1L;
                long long4 = -1L;
                int int1 = 1;
                int int2 = 1;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            int1 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0002':
                            int2 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0003':
                            long3 = ParcelReader.readLong(parcel, header);
                            break;
                        case '\u0004':
                            long4 = ParcelReader.readLong(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new zzal(int1, int2, long3, long4);
            }
            case 4: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int int1 = 0;
                int int2 = 0;
                int int3 = 0;
                int int4 = 0;
                int int5 = 0;
                int int6 = 0;
                int int7 = 0;
                boolean flag8 = false;
                int int9 = 0;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            int1 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0002':
                            int2 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0003':
                            int3 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0004':
                            int4 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0005':
                            int5 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0006':
                            int6 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0007':
                            int7 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\b':
                            flag8 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\t':
                            int9 = ParcelReader.readInt(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new SleepClassifyEvent(int1, int2, int3, int4, int5, int6, int7, flag8, int9);
            }
            case 5: {
                int end = ParcelReader.validateObjectHeader(parcel);
                long long1 = 0L;
                long long2 = 0L;
                int int3 = 0;
                int int4 = 0;
                int int5 = 0;

                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            long1 = ParcelReader.readLong(parcel, header);
                            break;
                        case '\u0002':
                            long2 = ParcelReader.readLong(parcel, header);
                            break;
                        case '\u0003':
                            int3 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0004':
                            int4 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0005':
                            int5 = ParcelReader.readInt(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new SleepSegmentEvent(int3, int4, int5, long1, long2);
            }
            case 6: {
                int end = ParcelReader.validateObjectHeader(parcel);

                int int2 = 0;
                ArrayList<zzas> segments = null;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            ParcelReader.skipUnknownField(parcel, header);
                        } else {
                            int2 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        segments = ParcelReader.createTypedList(parcel, header, zzas.CREATOR);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new SleepSegmentRequest(int2, segments);
            }
            case 7: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int int1 = 0;
                int int2 = 0;
                int int3 = 0;
                int int4 = 0;

                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            int1 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0002':
                            int2 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0003':
                            int3 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0004':
                            int4 = ParcelReader.readInt(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new zzas(int1, int2, int3, int4);
            }
            case 8: {
                int end = ParcelReader.validateObjectHeader(parcel);
                WorkSource workSource = null;
                String string4 = null;
                int[] ints5 = null;
                String string7 = null;
                String string9 = null;
                long long1 = 0L;
                long long8 = 0L;
                boolean flag2 = false;
                boolean flag6 = false;

                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            long1 = ParcelReader.readLong(parcel, header);
                            break;
                        case '\u0002':
                            flag2 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0003':
                            workSource = (WorkSource) ParcelReader.createParcelable(parcel, header, WorkSource.CREATOR);
                            break;
                        case '\u0004':
                            string4 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0005':
                            ints5 = ParcelReader.createIntArray(parcel, header);
                            break;
                        case '\u0006':
                            flag6 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0007':
                            string7 = ParcelReader.createString(parcel, header);
                            break;
                        case '\b':
                            long8 = ParcelReader.readLong(parcel, header);
                            break;
                        case '\t':
                            string9 = ParcelReader.createString(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new zzb(long1, flag2, workSource, string4, ints5, flag6, string7, long8, string9);
            }
            case 9: {
                int end = ParcelReader.validateObjectHeader(parcel);
                ArrayList<DetectedActivity> activities = null;
                Bundle extras = null;
                long long2 = 0L;
                long long3 = 0L;
                int int4 = 0;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                if (fieldId != '\u0004') {
                                    if (fieldId != '\u0005') {
                                        ParcelReader.skipUnknownField(parcel, header);
                                    } else {
                                        extras = ParcelReader.createBundle(parcel, header);
                                    }
                                } else {
                                    int4 = ParcelReader.readInt(parcel, header);
                                }
                            } else {
                                long3 = ParcelReader.readLong(parcel, header);
                            }
                        } else {
                            long2 = ParcelReader.readLong(parcel, header);
                        }
                    } else {
                        activities = ParcelReader.createTypedList(parcel, header, DetectedActivity.CREATOR);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                ActivityRecognitionResult result = new ActivityRecognitionResult();
                boolean valid = activities != null && !activities.isEmpty();
                ArgumentChecks.checkArgument("Must have at least 1 detected activity", valid);
                valid = long2 > 0L && long3 > 0L;
                ArgumentChecks.checkArgument("Must set times", valid);
                result.n = activities;
                result.o = long2;
                result.p = long3;
                result.q = int4;
                result.r = extras;
                return result;
            }
            case 10: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int int1 = 0;
                int int2 = 0;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            ParcelReader.skipUnknownField(parcel, header);
                        } else {
                            int2 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        int1 = ParcelReader.readInt(parcel, header);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new ActivityTransition(int1, int2);
            }
            case 11: {
                int end = ParcelReader.validateObjectHeader(parcel);
                long long3 = 0L;
                int int1 = 0;
                int int2 = 0;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                ParcelReader.skipUnknownField(parcel, header);
                            } else {
                                long3 = ParcelReader.readLong(parcel, header);
                            }
                        } else {
                            int2 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        int1 = ParcelReader.readInt(parcel, header);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new ActivityTransitionEvent(int1, int2, long3);
            }
            case 12: {
                int end = ParcelReader.validateObjectHeader(parcel);
                ArrayList<ActivityTransition> transitions = null;
                String string2 = null;
                ArrayList<ClientIdentity> identities = null;
                String string4 = null;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                if (fieldId != '\u0004') {
                                    ParcelReader.skipUnknownField(parcel, header);
                                } else {
                                    string4 = ParcelReader.createString(parcel, header);
                                }
                            } else {
                                identities = ParcelReader.createTypedList(parcel, header, ClientIdentity.CREATOR);
                            }
                        } else {
                            string2 = ParcelReader.createString(parcel, header);
                        }
                    } else {
                        transitions = ParcelReader.createTypedList(parcel, header, ActivityTransition.CREATOR);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new ActivityTransitionRequest(transitions, string2, identities, string4);
            }
            case 13: {
                int end = ParcelReader.validateObjectHeader(parcel);
                Bundle extras = null;
                ArrayList<ActivityTransitionEvent> events = null;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            ParcelReader.skipUnknownField(parcel, header);
                        } else {
                            extras = ParcelReader.createBundle(parcel, header);
                        }
                    } else {
                        events = ParcelReader.createTypedList(parcel, header, ActivityTransitionEvent.CREATOR);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new ActivityTransitionResult(events, extras);
            }
            case 14: {
                int end = ParcelReader.validateObjectHeader(parcel);
                WorkSource workSource = new WorkSource();
                zze impersonation = null;
                long long1 = 9223372036854775807L;
                int int2 = 0;
                int int3 = 102;
                boolean flag5 = false;
                int int7 = 0;
                long long4 = 9223372036854775807L;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                if (fieldId != '\u0004') {
                                    if (fieldId != '\u0005') {
                                        if (fieldId != '\u0006') {
                                            if (fieldId != '\u0007') {
                                                if (fieldId != '\t') {
                                                    ParcelReader.skipUnknownField(parcel, header);
                                                } else {
                                                    impersonation = (zze) ParcelReader.createParcelable(parcel, header, zze.CREATOR);
                                                }
                                            } else {
                                                int7 = ParcelReader.readInt(parcel, header);
                                            }
                                        } else {
                                            workSource = (WorkSource) ParcelReader.createParcelable(parcel, header, WorkSource.CREATOR);
                                        }
                                    } else {
                                        flag5 = ParcelReader.readBoolean(parcel, header);
                                    }
                                } else {
                                    long4 = ParcelReader.readLong(parcel, header);
                                }
                            } else {
                                int3 = ParcelReader.readInt(parcel, header);
                            }
                        } else {
                            int2 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        long1 = ParcelReader.readLong(parcel, header);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new CurrentLocationRequest(long1, int2, int3, long4, flag5, int7, workSource, impersonation);
            }
            case 15: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int int1 = 0;
                int int2 = 0;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            ParcelReader.skipUnknownField(parcel, header);
                        } else {
                            int2 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        int1 = ParcelReader.readInt(parcel, header);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new DetectedActivity(int1, int2);
            }
            case 16: {
                int end = ParcelReader.validateObjectHeader(parcel);
                long long6 = 0L;
                float[] floats1 = null;
                float float4 = 0.0F;
                float float5 = 0.0F;
                byte byte7 = 0;
                float float8 = 0.0F;
                float float9 = 0.0F;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        switch (fieldId) {
                            case '\u0004':
                                float4 = ParcelReader.readFloat(parcel, header);
                                break;
                            case '\u0005':
                                float5 = ParcelReader.readFloat(parcel, header);
                                break;
                            case '\u0006':
                                long6 = ParcelReader.readLong(parcel, header);
                                break;
                            case '\u0007':
                                ParcelReader.checkSize(parcel, header, 4);
                                byte7 = (byte) parcel.readInt();
                                break;
                            case '\b':
                                float8 = ParcelReader.readFloat(parcel, header);
                                break;
                            case '\t':
                                float9 = ParcelReader.readFloat(parcel, header);
                                break;
                            default:
                                ParcelReader.skipUnknownField(parcel, header);
                                break;
                        }
                    } else {
                        // Field 1 is a float array read inline: an empty field means null.
                        int size = ParcelReader.readSize(parcel, header);
                        int pos = parcel.dataPosition();
                        if (size == 0) {
                            floats1 = null;
                            continue;
                        }

                        floats1 = parcel.createFloatArray();
                        parcel.setDataPosition(pos + size);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new DeviceOrientation(floats1, float4, float5, long6, byte7, float8, float9);
            }
            case 17: {
                int end = ParcelReader.validateObjectHeader(parcel);
                long long2 = 0L;
                boolean flag6 = false;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0002') {
                        if (fieldId != '\u0006') {
                            ParcelReader.skipUnknownField(parcel, header);
                        } else {
                            flag6 = ParcelReader.readBoolean(parcel, header);
                        }
                    } else {
                        long2 = ParcelReader.readLong(parcel, header);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new DeviceOrientationRequest(flag6, long2);
            }
            case 18: {
                int end = ParcelReader.validateObjectHeader(parcel);

                ArrayList<zzef> geofences = null;
                String string4 = null;
                int int2 = 0;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0004') {
                                ParcelReader.skipUnknownField(parcel, header);
                            } else {
                                string4 = ParcelReader.createString(parcel, header);
                            }
                        } else {
                            int2 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        geofences = ParcelReader.createTypedList(parcel, header, zzef.CREATOR);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new GeofencingRequest(int2, string4, geofences);
            }
            case 19:
                return new ActivityResult(parcel);
            case 20: {
                NullChecks.checkNotNullParameter(parcel, "inParcel");
                Parcelable senderParcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
                NullChecks.checkNotNull(senderParcelable);
                IntentSender sender = (IntentSender) senderParcelable;
                Intent intent = (Intent) parcel.readParcelable(Intent.class.getClassLoader());
                int value1 = parcel.readInt();
                int value2 = parcel.readInt();
                return new IntentSenderRequest(sender, intent, value1, value2);
            }
            case 21: {
                int end = ParcelReader.validateObjectHeader(parcel);
                PendingIntent pendingIntent = null;
                String string4 = null;
                int int1 = 0;
                int int2 = 0;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                if (fieldId != '\u0004') {
                                    ParcelReader.skipUnknownField(parcel, header);
                                } else {
                                    string4 = ParcelReader.createString(parcel, header);
                                }
                            } else {
                                pendingIntent = (PendingIntent) ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                            }
                        } else {
                            int2 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        int1 = ParcelReader.readInt(parcel, header);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new ConnectionResult(int1, int2, pendingIntent, string4);
            }
            case 22: {
                int end = ParcelReader.validateObjectHeader(parcel);
                long long3 = -1L;
                int int2 = 0;
                String string1 = null;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                ParcelReader.skipUnknownField(parcel, header);
                            } else {
                                long3 = ParcelReader.readLong(parcel, header);
                            }
                        } else {
                            int2 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        string1 = ParcelReader.createString(parcel, header);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new Feature(int2, long3, string1);
            }
            case 23: {
                int end = ParcelReader.validateObjectHeader(parcel);
                String string1 = null;
                IBinder binder = null;
                boolean flag2 = false;
                boolean flag3 = false;
                boolean flag5 = false;
                boolean flag6 = false;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                if (fieldId != '\u0004') {
                                    if (fieldId != '\u0005') {
                                        if (fieldId != '\u0006') {
                                            ParcelReader.skipUnknownField(parcel, header);
                                        } else {
                                            flag6 = ParcelReader.readBoolean(parcel, header);
                                        }
                                    } else {
                                        flag5 = ParcelReader.readBoolean(parcel, header);
                                    }
                                } else {
                                    binder = ParcelReader.readIBinder(parcel, header);
                                }
                            } else {
                                flag3 = ParcelReader.readBoolean(parcel, header);
                            }
                        } else {
                            flag2 = ParcelReader.readBoolean(parcel, header);
                        }
                    } else {
                        string1 = ParcelReader.createString(parcel, header);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new zzo(string1, flag2, flag3, binder, flag5, flag6);
            }
            case 24: {
                int end = ParcelReader.validateObjectHeader(parcel);

                boolean flag1 = false;
                String string2 = null;
                int int3 = 0;
                int int4 = 0;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                if (fieldId != '\u0004') {
                                    ParcelReader.skipUnknownField(parcel, header);
                                } else {
                                    int4 = ParcelReader.readInt(parcel, header);
                                }
                            } else {
                                int3 = ParcelReader.readInt(parcel, header);
                            }
                        } else {
                            string2 = ParcelReader.createString(parcel, header);
                        }
                    } else {
                        flag1 = ParcelReader.readBoolean(parcel, header);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new zzq(int3, int4, string2, flag1);
            }
            case 25: {
                int end = ParcelReader.validateObjectHeader(parcel);

                String string1 = null;
                IBinder binder = null;
                boolean flag3 = false;
                boolean flag4 = false;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                if (fieldId != '\u0004') {
                                    ParcelReader.skipUnknownField(parcel, header);
                                } else {
                                    flag4 = ParcelReader.readBoolean(parcel, header);
                                }
                            } else {
                                flag3 = ParcelReader.readBoolean(parcel, header);
                            }
                        } else {
                            binder = ParcelReader.readIBinder(parcel, header);
                        }
                    } else {
                        string1 = ParcelReader.createString(parcel, header);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new zzs(string1, binder, flag3, flag4);
            }
            case 26: {
                int end = ParcelReader.validateObjectHeader(parcel);
                String string2 = null;
                int int1 = 0;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            ParcelReader.skipUnknownField(parcel, header);
                        } else {
                            string2 = ParcelReader.createString(parcel, header);
                        }
                    } else {
                        int1 = ParcelReader.readInt(parcel, header);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new Scope(string2, int1);
            }
            case 27: {
                int end = ParcelReader.validateObjectHeader(parcel);

                String string2 = null;
                PendingIntent pendingIntent = null;
                ConnectionResult connectionResult = null;
                int int1 = 0;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                if (fieldId != '\u0004') {
                                    ParcelReader.skipUnknownField(parcel, header);
                                } else {
                                    connectionResult = (ConnectionResult) ParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                                }
                            } else {
                                pendingIntent = (PendingIntent) ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                            }
                        } else {
                            string2 = ParcelReader.createString(parcel, header);
                        }
                    } else {
                        int1 = ParcelReader.readInt(parcel, header);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new Status(int1, string2, pendingIntent, connectionResult);
            }
            case 28:
                return new ParcelImpl(parcel);
            default: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int int1 = 0;
                ParcelFileDescriptor descriptor = null;
                int int3 = 0;
                while (true) {
                    if (parcel.dataPosition() >= end) {
                        break;
                    }

                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != '\u0001') {
                        if (fieldId != '\u0002') {
                            if (fieldId != '\u0003') {
                                ParcelReader.skipUnknownField(parcel, header);
                            } else {
                                int3 = ParcelReader.readInt(parcel, header);
                            }
                        } else {
                            descriptor = (ParcelFileDescriptor) ParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                        }
                    } else {
                        int1 = ParcelReader.readInt(parcel, header);
                    }
                }

                ParcelReader.ensureAtEnd(parcel, end);
                return new BitmapTeleporter(int1, descriptor, int3);
            }
        }


    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind){
            case 0:
                return new LocationSettingsRequest[size];
            case 1:
                return new LocationSettingsResult[size];
            case 2:
                return new LocationSettingsStates[size];
            case 3:
                return new zzal[size];
            case 4:
                return new SleepClassifyEvent[size];
            case 5:
                return new SleepSegmentEvent[size];
            case 6:
                return new SleepSegmentRequest[size];
            case 7:
                return new zzas[size];
            case 8:
                return new zzb[size];
            case 9:
                return new ActivityRecognitionResult[size];
            case 10:
                return new ActivityTransition[size];
            case 11:
                return new ActivityTransitionEvent[size];
            case 12:
                return new ActivityTransitionRequest[size];
            case 13:
                return new ActivityTransitionResult[size];
            case 14:
                return new CurrentLocationRequest[size];
            case 15:
                return new DetectedActivity[size];
            case 16:
                return new DeviceOrientation[size];
            case 17:
                return new DeviceOrientationRequest[size];
            case 18:
                return new GeofencingRequest[size];
            case 19:
                return new ActivityResult[size];
            case 20:
                return new IntentSenderRequest[size];
            case 21:
                return new ConnectionResult[size];
            case 22:
                return new Feature[size];
            case 23:
                return new zzo[size];
            case 24:
                return new zzq[size];
            case 25:
                return new zzs[size];
            case 26:
                return new Scope[size];
            case 27:
                return new Status[size];
            case 28:
                return new ParcelImpl[size];
        }
        return new BitmapTeleporter[size];
    }
}
