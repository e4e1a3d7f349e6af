/*
 * Specialises the person picker for choosing a bunch taker. loadPurpose builds one PersonListQuery
 * per bunch ID, decides whether barcode scanning is enabled, and starts a TakerSearchTask. The
 * task's background work queries each bunch's table and keeps only persons whose personId appears
 * in every bunch's result. publishPending, run from onProgressUpdate on the UI thread, moves
 * queued persons into the owner's allPersons and its adapter.
 */
package com.nortedor.mpost.ui2;

import app.sync.AppBootstrap;

import app.ids.StringIds;

import app.db.DatabaseManager;

import app.model4.BunchPermissionRecord;

import app.audit.model.PersonBase;
import app.audit.model.PersonListQuery;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.util.StringUtils;

import app.view.ViewInflater;

import android.content.Context;
import android.database.Cursor;
import android.os.BaseBundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class frm_bunch_checkout_person_select extends frm_person_select
{
    @Override
    public final void loadPurpose()
    {
        setStatusResource(StringIds.mpost_bunch_checkout_select_taker);
        BaseBundle startupArgs = this.savedExtras;
        ArrayList<PersonBase> taker = new ArrayList<>();

        String[] bunchIds = startupArgs.getStringArray("BunchIDs");
        // Stays false unless every ID is non-empty and the count query finds no matching
        // permission records.
        boolean barcodeScanEnabled = false;
        for(String bunchId : bunchIds)
        {
            taker.add(new PersonListQuery(bunchId));
        }
        Context appContext = AppBootstrap.appContext;
        if(bunchIds.length > 0)
        {
            // One placeholder per ID; for three IDs the text becomes "FK_Bunch IN (?,?,?)" once
            // the trailing comma is removed. With no IDs no query is run.
            StringBuilder permissionsQuery = ViewInflater.newBuilder("FK_Bunch IN (");
            boolean hasEmptyId = false;
            for(String bunchId : bunchIds)
            {
                // A single empty ID stops the loop and skips the query entirely.
                if(StringUtils.isEmpty(bunchId))
                {
                    hasEmptyId = true;
                    break;
                }

                permissionsQuery.append("?,");
            }
            if(!hasEmptyId)
            {
                int lastByteIndex = permissionsQuery.length() - 1;
                permissionsQuery.deleteCharAt(lastByteIndex).append(")");
                // Enabled only when no permission records exist for the given bunches
                if(DatabaseManager.countRecords(appContext,
                        BunchPermissionRecord.class, permissionsQuery.toString(), bunchIds) == 0)
                                barcodeScanEnabled = true;
            }
        }
        this.barcodeScanEnabled = barcodeScanEnabled;
        this.filterType = 0;
        this.addPersonButton.setVisibility(View.VISIBLE);
        // The previous load is cancelled and the list cleared before the new task starts, so
        // results from two loads are not mixed in allPersons.
        this.cancelLoadTask();
        this.allPersons.clear();
        this.loadTask = new TakerSearchTask(this, taker);
        this.loadTask.execute(new Void[0]);
        this.refreshResults();
    }

    public static final class TakerSearchTask extends PersonLoadTask
    {
        public final List<PersonBase> takers;

        public TakerSearchTask(frm_person_select owner, ArrayList takers)
        {
            super(owner);
            this.takers = takers;
        }

        /**
         * Drains pendingBatch under its lock, then updates the lists outside it. refreshResults
         * runs here only for the first batch that arrives into an empty list.
         */
        @Override
        public final void publishPending()
        {
            ArrayList batch = new ArrayList();
            synchronized(this.pendingBatch)
            {
                batch.addAll(this.pendingBatch);
                this.pendingBatch.clear();
            }
            if(!batch.isEmpty())
            {
                boolean emptyBeforePublish = this.owner.allPersons.isEmpty();
                this.owner.allPersons.addAll(batch);
                frm_person_select.PersonAdapter resultAdapter = this.owner.resultAdapter;
                resultAdapter.items.addAll(batch);
                resultAdapter.notifyDataSetChanged();
                if(emptyBeforePublish) this.owner.refreshResults();
            }
        }

        @Override
        public final void onLoadFinished()
        {
            this.owner.loadTask = null;
            this.owner.refreshResults();
        }

        /**
         * Intersects by personId. For example, bunch A returning p1 and p2 and bunch B returning
         * p2 and p3 leaves ids {p2}, while the collection is [p1,p2,p2,p3]. Removing each id after
         * its first match keeps a single p2. With one bunch, all its persons are kept with
         * duplicates collapsed to the first.
         */
        @Override
        public final void loadPersons()
        {
            if(this.takers == null || this.takers.isEmpty()) return;

            ArrayList allTakers = new ArrayList();
            SupportSQLiteDatabase databaseTransaction = DatabaseManager.getDatabase(this.owner);
            ArrayList<PersonBase> intersectCollection = this.queryTakers(databaseTransaction, this.takers.get(0));

            HashSet intersectIds = new HashSet();
            for(PersonBase person : intersectCollection) intersectIds.add(person.personId);
            for(int takerIndex = 1; takerIndex < this.takers.size(); takerIndex++)
            {
                ArrayList<PersonBase> queryResult = this.queryTakers(databaseTransaction, this.takers.get(takerIndex));
                intersectCollection.addAll(queryResult);
                HashSet queryIds = new HashSet();
                for(PersonBase person : queryResult) queryIds.add(person.personId);
                intersectIds.retainAll(queryIds);
            }
            for(PersonBase person : intersectCollection)
            {
                String personId = person.personId;
                if(intersectIds.contains(personId))
                {
                    intersectIds.remove(personId);
                    allTakers.add(person);
                }
            }
            this.queueBatch(allTakers);
        }

        /**
         * Creates a new instance of the query's own class for each row and fills it by column
         * index. An empty table name or null database gives an empty list. Cancellation stops
         * early with a partial list, reflection failures return what was loaded so far, and the
         * cursor is always closed.
         */
        public final ArrayList<PersonBase> queryTakers(SupportSQLiteDatabase databaseTransaction, PersonBase taker)
        {
            ArrayList<PersonBase> loadedTakers = new ArrayList<>();
            String tableName = (taker != null ? taker.getTableName() : null);
            if(StringUtils.isEmpty(tableName) || databaseTransaction == null) return loadedTakers;

            try
            {
                Class takerClass = taker.getClass();
                PersonBase currentTaker = (PersonBase) takerClass.newInstance();
                Object[] queryParams = DatabaseManager.EMPTY_ARGS;
                Cursor takerCursor = databaseTransaction.query(tableName);
                try
                {
                    if(this.isCancelled() || !takerCursor.moveToFirst()) return loadedTakers;
                    int[] columnIndexes = PersonBase.columnIndexes(takerCursor);

                    while(!this.isCancelled() && !takerCursor.isAfterLast())
                    {
                        currentTaker = (PersonBase) takerClass.newInstance();
                        currentTaker.fillFromIndexes(takerCursor, columnIndexes);
                        loadedTakers.add(currentTaker);
                        takerCursor.moveToNext();
                    }
                }
                finally
                {
                    takerCursor.close();
                }
            }
            catch (IllegalAccessException | InstantiationException ignored) {}
            return loadedTakers;
        }

        @Override
        public final Void doInBackground(Void... params)
        {
            this.loadPersons();
            return null;
        }

        @Override
        public final void onPostExecute(Void result)
        {
            this.onLoadFinished();
        }

        @Override
        public final void onProgressUpdate(Void... values)
        {
            this.publishPending();
        }
    }
}
