/*
 * Shows one Lock in a single-row list with an action button, on the lock removal screen. On a
 * fresh start the lock is loaded by the "LockId" extra. After recreation it is rebuilt from the
 * "LockRemove" string written by onSaveInstanceState, which Base64-encodes a varint length prefix
 * followed by the id bytes. If no lock can be loaded, the screen finishes at once; otherwise
 * LockRemoveAdapter receives the record and the content view is made visible.
 */
package com.nortedor.mpost.ui2;

import app.ids.StringIds;
import app.listeners.ItemClickDispatcher;
import app.listeners.StatusBarActivity;
import app.missions.ClickDispatcher;
import app.model2.ProviderHolder;
import app.model4.Lock;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import app.view.ViewInflater;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mpost.R;

import java.io.IOException;
import java.util.ArrayList;

import lombok.SneakyThrows;

public class frm_lock_remove extends StatusBarActivity
{
    public static final int NO_FILTER_INDEX = 0;
    public LockRemoveAdapter lockAdapter;
    public View contentView;
    /**
     * Set in onCreate; when no lock can be loaded it stays null and the activity finishes before
     * the adapter is filled.
     */
    public ProviderHolder lockRecord;

    @Override
    public final void onPopupClick(View view)
    {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.frm_lock_remove_view);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_lock_remove_title);

        contentView = findViewById(R.id.v_lock_remove);
        View removeBtn = findViewById(R.id.v_action);
        final ListView listView = (ListView)findViewById(R.id.lv_lock);
        
        lockAdapter = new LockRemoveAdapter();
        listView.setAdapter(lockAdapter);
        
        listView.setOnItemClickListener(new ItemClickDispatcher(10, this));
        removeBtn.setOnClickListener(new ClickDispatcher(10, this));

        // Load lock from saved state or extras
        if (savedInstanceState != null)
        {
            String removeData = savedInstanceState.getString("LockRemove");
            // A missing or blank saved string gives a null array instead of being decoded.
            byte[] bytes = StringUtils.isBlank(removeData) ? null : Base64.decode(removeData, Base64.DEFAULT);
            ByteReader reader = new ByteReader(bytes);
            ProviderHolder holder = null;
            // Reading follows the layout written by onSaveInstanceState, a varint length followed
            // by that many bytes, read back with readVarString.
            if (reader.hasRemaining())
            {
                // A read failure leaves holder null, which finishes the screen below.
                try
                {
                    String lockId = reader.readVarString();
                    Lock lock = new Lock();
                    if (lock.loadByStringId(this, lockId))
                        holder = new ProviderHolder(lock);
                }
                catch (IOException e)
                {
                }
            }
            lockRecord = holder;
        }
        else
        {
            String lockId = savedExtras.getString("LockId");
            Lock lock = new Lock();
            if (lock.loadByStringId(this, lockId))
                lockRecord = new ProviderHolder(lock);
        }

        // An unknown id, a failed read and a failed load all end the screen here, before any row
        // is filled.
        if (lockRecord == null)
        {
            finish();
            return;
        }

        lockAdapter.setLock(lockRecord);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * SneakyThrows lets checked exceptions from the stream writes escape without a throws clause.
     * The lock's recordId is written as a length-prefixed byte string and stored under
     * "LockRemove".
     */
    @Override
    @SneakyThrows
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (lockRecord != null)
        {
            BufferedByteStream stream = new BufferedByteStream();
            Lock lock = lockRecord.provider;
            byte[] idBytes = StringUtils.toBytes(lock != null ? lock.recordId : null);
            int length = idBytes.length;
            if (length < 0)
                throw new IllegalArgumentException("value must be positive");
            // Length prefix written as a 7-bit varint
            byte lowBits = (byte)(length & 0x7f);
            // Each prefix byte carries 7 bits of the length, low bits first, with the high bit set
            // while more bytes follow. Example: 200 id bytes give lowBits 72 and rest 1, so the
            // prefix is 0xC8 then 0x01; any length under 128 takes one byte.
            for (int rest = length >> 7; rest > 0; rest >>= 7)
            {
                stream.write(lowBits | 0x80);
                lowBits = (byte)(rest & 0x7f);
            }
            stream.write(lowBits);
            stream.write(idBytes, 0, length);
            byte[] bytes = stream.toByteArray();
            // An empty result stores null, which onCreate reads as a blank string and does not
            // decode.
            outState.putString("LockRemove", (bytes == null || bytes.length <= 0) ? null : Base64.encodeToString(bytes, Base64.DEFAULT));
        }
    }

    @Override
    public final void onBackPressed()
    {
        // The adapter's clearFilter always returns false, so back always closes the screen.
        if (!lockAdapter.clearFilter())
            finish();
    }

    /**
     * Holds at most one HeaderRow, present only while a lock record is set; that row shows the
     * lock's name, reference and comment.
     */
    public static final class LockRemoveAdapter extends BaseAdapter
    {
        public final ArrayList rows = new ArrayList();
        public ProviderHolder lockRecord;

        public static final class HeaderRow
        {
            public final int viewType = 1;
        }

        void setLock(ProviderHolder lock)
        {
            lockRecord = lock;
            rows.clear();
            if (lockRecord != null)
                rows.add(new HeaderRow());
            notifyDataSetChanged();
        }

        boolean clearFilter()
        {
            return false;
        }

        @Override
        public final int getCount()
        {
            return rows.size();
        }

        @Override
        public final Object getItem(int position)
        {
            return rows.get(position);
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        @Override
        public final int getViewTypeCount()
        {
            // Three types are declared, while HeaderRow, the only row kind, always reports type 1.
            return 3;
        }

        @Override
        public final int getItemViewType(int position)
        {
            return ((HeaderRow)rows.get(position)).viewType;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent)
        {
            final int viewType = ((HeaderRow)getItem(position)).viewType;
            View itemView;
            if (convertView == null)
            {
                int layoutResId = 0;
                switch (viewType)
                {
                    case 1: layoutResId = R.layout.frm_row_lock_remove;break;
                    case 2: layoutResId = R.layout.frm_lock_remove_2;break;
                    default: layoutResId = R.layout.frm_lock_remove_0; break;
                }
                itemView = 0 != layoutResId ? ViewInflater.inflate(parent, layoutResId, parent, false) : convertView;
            }
            else
            {
                itemView = convertView;
            }
            if (itemView != null)
            {
                // Only type 1 rows are filled; they read the adapter's lockRecord, which setLock
                // keeps non-null whenever a row exists.
                if (viewType == 1)
                {
                    TextView txtName = (TextView)itemView.findViewById(R.id.tv_lock_name);
                    TextView txtRef = (TextView)itemView.findViewById(R.id.tv_lock_ref);
                    TextView txtComment = (TextView)itemView.findViewById(R.id.tv_lock_comment);
                    Lock lock = lockRecord.provider;
                    txtName.setText(lock.name);
                    txtRef.setText(lock.reference);
                    txtComment.setText(lock.comment);
                    txtComment.setVisibility(StringUtils.isBlank(lock.comment) ? View.GONE : View.VISIBLE);
                }
            }
            return itemView;
        }
    }
}
