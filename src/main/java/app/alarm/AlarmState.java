/*
 * Tracks progress through a queue of integer action codes for an alarm. loadNext takes the head of
 * the queue as the current action. next moves the current action, with its completed flag, into a
 * history list and then loads the following one. For action 99, loadNext compares the digits of
 * the tracking status with the configured phone number and either marks the action completed or
 * sets an error code. read and writeTo convert the whole state to and from bytes. The synchronized
 * accessors share the object lock with next and writeTo.
 */
package app.alarm;

import android.Manifest;
import androidx.core.content.PermissionChecker;
import app.util.ByteArrayUtils;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackingService;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

public final class AlarmState implements TrackingService.SyncSource {
   /**
    * Action codes still to run, in order; loadNext removes them from the front.
    */
   public final ArrayList pendingActions = new ArrayList<>();
   /**
    * Finished actions as Pair(action code, completed flag), in the order next moved them here.
    */
   public final ArrayList completedActions = new ArrayList<>();
   public long startTime;
   public long endTime;
   /**
    * -1 means there is no current action.
    */
   public volatile int currentAction;
   public volatile boolean acknowledged;
   public volatile boolean completed;
   /**
    * Set by loadNext for action 99: 1 when CALL_PHONE is not granted and 2 when the status number
    * is missing or does not match. next resets it to 0.
    */
   public int errorCode;
   public String phoneNumber;

   public AlarmState() {
   }

   /**
    * Loads the first action at once, so currentAction is -1 only when actions is empty.
    */
   public AlarmState(Context context, long startTime, long endTime, ArrayList actions, String phoneNumber) {
      this.startTime = startTime;
      this.endTime = endTime;
      this.currentAction = -1;
      this.acknowledged = false;
      this.completed = false;
      this.errorCode = 0;
      this.pendingActions.addAll(actions);
      this.phoneNumber = phoneNumber;
      this.loadNext(context);
   }

   public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
      this.startTime = reader.readLong();
      this.endTime = reader.readLong();
      this.currentAction = reader.readInt();
      this.acknowledged = reader.readBoolean();
      this.completed = reader.readBoolean();
      int pendingCount = reader.readInt();
      this.pendingActions.clear();

      for(int index = 0; index < pendingCount; ++index) {
         int action = reader.readInt();
         this.pendingActions.add(Integer.valueOf(action));
      }

      int completedCount = reader.readInt();
      this.completedActions.clear();

      for(int index = 0; index < completedCount; ++index) {
         int action = reader.readInt();
         boolean done = reader.readBoolean();
         this.completedActions.add(new Pair(Integer.valueOf(action), Boolean.valueOf(done)));
      }

      // phoneNumber and errorCode are optional trailing fields. A record that ends here leaves
      // both at their current values.
      if(reader.hasRemaining()) {
         this.phoneNumber = reader.readVarString();
         this.errorCode = reader.readVarInt();
      }
   }

   /**
    * Writes what read reads, in the same order.
    */
   public final synchronized void writeTo(ByteArrayUtils.ByteWriter writer) {
      writer.writeLong(this.startTime);
      writer.writeLong(this.endTime);
      writer.writeInt(this.currentAction);
      writer.writeByte(this.acknowledged ? 1 : 0);
      writer.writeByte(this.completed ? 1 : 0);
      writer.writeInt(this.pendingActions.size());
      for(Object action : this.pendingActions) {
         writer.writeInt((Integer)action);
      }

      writer.writeInt(this.completedActions.size());
      for(Object entry : this.completedActions) {
         Pair pair = (Pair)entry;
         writer.writeInt((Integer)pair.first);
         writer.writeByte((Boolean)pair.second ? 1 : 0);
      }

      // A null number is written as an empty string; errorCode always follows it.
      writer.writeVarString(this.phoneNumber != null ? this.phoneNumber : "");
      writer.writeVarInt(this.errorCode);
   }

   public final synchronized boolean isAcknowledged() {
      return this.acknowledged;
   }

   public final synchronized int getCurrentAction() {
      return this.currentAction;
   }

   public final synchronized boolean hasPending() {
      return !this.pendingActions.isEmpty();
   }

   public final synchronized void next(Context context) {
      // When there is no current action nothing is added to the history. Otherwise its completed
      // flag is recorded before the flags are reset.
      if(this.currentAction != -1) {
         Pair entry = new Pair<>(Integer.valueOf(this.currentAction), Boolean.valueOf(this.completed));
         this.completedActions.add(entry);
         this.currentAction = -1;
         this.acknowledged = false;
         this.completed = false;
         this.errorCode = 0;
      }

      this.loadNext(context);
   }

   public final synchronized void markCompleted() {
      this.completed = true;
   }

   public final synchronized void markAcknowledged() {
      this.acknowledged = true;
   }

   /**
    * Runs under the lock when called from next, but without it when called from the constructor.
    * With an empty queue, currentAction keeps its value, which after next is -1.
    */
   public final void loadNext(Context context) {
      if(!this.pendingActions.isEmpty()) {
         this.currentAction = (Integer)this.pendingActions.get(0);
         this.pendingActions.remove(0);
      }

      // action 99 places a phone call to the configured number
      if(this.currentAction == 99) {
         String status = ServiceLocator.trackingService.getStatus(context);
         // A status of just "," splits into an empty array, hence the length check. For example,
         // status "+12 345-6,x" gives first "+12 345-6" and digits "123456", which matches a
         // number "12-34-56".
         String[] parts = (status == null ? "" : status).split(",");
         String first;
         if(parts.length > 0) {
            first = parts[0];
         } else {
            first = "";
         }

         String statusDigits = first.replaceAll("[^\\d]", "");
         String phoneNumber = this.phoneNumber;
         String numberDigits = (phoneNumber == null ? "" : phoneNumber).replaceAll("[^\\d]", "");
         // An empty first part never matches, even when the configured number also has no digits.
         if(!StringUtils.isEmpty(first) && statusDigits.equals(numberDigits)) {
            if(PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PermissionChecker.PERMISSION_GRANTED) {
               this.completed = true;
            } else {
               this.errorCode = 1;
            }
         } else {
            this.errorCode = 2;
         }
      }
   }
}
