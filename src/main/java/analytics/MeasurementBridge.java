/*
 * Implements c2_2 by handing every call to the wrapped f1_2 client through client.b, inside a new
 * command object built from the client and the arguments. Methods that return a value first create
 * an f0_2 holder and put it into the command. They then read it back with result.c, using an
 * argument that differs per method, and convert the value with f0_2.d. Methods with no result
 * build no holder, so the caller learns nothing about the outcome. When nothing comes back, e, f,
 * h and l substitute an empty list, an empty map, 25 or a locally made number, while a, c, i and m
 * substitute nothing.
 */
package analytics;

import android.os.BaseBundle;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.f0_2;
import com.google.android.gms.internal.measurement.f1_2;
import com.google.android.gms.internal.measurement.r0_2;
import com.google.android.gms.internal.measurement.s0_2;
import com.google.android.gms.internal.measurement.t0_2;
import com.google.android.gms.internal.measurement.u0_2;
import com.google.android.gms.internal.measurement.v0_2;
import com.google.android.gms.internal.measurement.x0_2;
import com.google.android.gms.internal.measurement.y0_2;

import app.core.c2_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class MeasurementBridge implements c2_2 {

   /**
    * Set once by the constructor; every method sends through it, and l also increments its
    * localEventIdCount.
    */
   public final f1_2 client;

   public MeasurementBridge(f1_2 client) {
      this.client = client;
   }

   @Override
   public final String a() {
      f0_2 result = new f0_2();
      f1_2 client = this.client;
      // x0_2 serves a, c, i, l and m, and only its last argument, 0 to 4, tells these five
      // requests apart.
      client.b(new x0_2(client, result, 1));
      return (String)f0_2.d(result.c(50L), String.class);
   }

   @Override
   public final void b(String value) {
      f1_2 client = this.client;
      // b and g share v0_2 and differ only in its last argument, 0 here and 1 in g.
      client.b(new v0_2(client, value, 0));
   }

   @Override
   public final String c() {
      f0_2 result = new f0_2();
      f1_2 client = this.client;
      client.b(new x0_2(client, result, 4));
      return (String)f0_2.d(result.c(500L), String.class);
   }

   @Override
   public final void d(String origin, String name, Bundle args) {
      f1_2 client = this.client;
      // d and k build s0_2 from the same arguments; the last argument, 0 here and 1 in k, is the
      // only difference.
      client.b(new s0_2(client, origin, name, args, 0));
   }

   @Override
   public final List e(String origin, String appId) {
      f0_2 result = new f0_2();
      f1_2 client = this.client;
      client.b(new t0_2(client, origin, appId, result));
      List list = (List)f0_2.d(result.c(5000L), List.class);
      if (list == null) {
         // A null result becomes the shared immutable empty list, so callers can iterate without a
         // null check but must not add to it.
         list = Collections.EMPTY_LIST;
      }
      return list;
   }

   @Override
   public final Map f(String origin, String name, boolean flag) {
      f0_2 result = new f0_2();
      f1_2 client = this.client;
      client.b(new y0_2(client, origin, name, flag, result));
      BaseBundle bundle = result.c(5000L);
      // Null and empty bundles both return the immutable empty map. For a bundle {a=1.5, b=true,
      // c="x"}, the loop keeps a and c and drops the Boolean b.
      if(bundle != null && bundle.size() != 0) {
         HashMap map = new HashMap(bundle.size());
         Iterator keys = bundle.keySet().iterator();

         // Only keep values of the supported types
         while(keys.hasNext()) {
            String key = (String)keys.next();
            Object value = bundle.get(key);
            if(value instanceof Double || value instanceof Long || value instanceof String) {
               map.put(key, value);
            }
         }

         return map;
      } else {
         return Collections.EMPTY_MAP;
      }
   }

   @Override
   public final void g(String name) {
      f1_2 client = this.client;
      client.b(new v0_2(client, name, 1));
   }

   @Override
   public final int h(String origin) {
      f0_2 result = new f0_2();
      f1_2 client = this.client;
      client.b(new u0_2(client, origin, result, 1));
      Integer count = (Integer)f0_2.d(result.c(10000L), Integer.class);
      return count == null ? 25 : count.intValue();
   }

   @Override
   public final String i() {
      f0_2 result = new f0_2();
      f1_2 client = this.client;
      client.b(new x0_2(client, result, 3));
      return (String)f0_2.d(result.c(500L), String.class);
   }

   @Override
   public final void j(Bundle args) {
      f1_2 client = this.client;
      client.b(new r0_2(client, args, 0));
   }

   @Override
   public final void k(String origin, String name, Bundle args) {
      f1_2 client = this.client;
      client.b(new s0_2(client, origin, name, args, 1));
   }

   @Override
   public final long l() {
      f0_2 result = new f0_2();
      f1_2 client = this.client;
      client.b(new x0_2(client, result, 2));
      Long value = (Long)f0_2.d(result.c(500L), Long.class);
      if(value != null) {
         return value.longValue();
      } else {
         // With no value returned, a local one is built. Random is seeded from both clocks, and
         // the pre-incremented client.localEventIdCount is added so that two fallbacks with the
         // same seed still differ. The sum wraps on overflow.
         long seed = System.nanoTime() ^ System.currentTimeMillis();
         return new Random(seed).nextLong() + ++client.localEventIdCount;
      }
   }

   @Override
   public final String m() {
      f0_2 result = new f0_2();
      f1_2 client = this.client;
      client.b(new x0_2(client, result, 0));
      return (String)f0_2.d(result.c(500L), String.class);
   }
}
