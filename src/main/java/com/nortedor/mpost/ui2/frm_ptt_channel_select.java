/*
 * Lists the push-to-talk channels read from the database, sorted by name, with live participant
 * counts and a slide-down search panel that filters by lowercase, normalized tokens. Tapping a
 * channel other than the current one joins it on a background thread, and the screen then closes.
 * onPttStateChanged, also reached from the back key, toggles the search panel and swaps the timer
 * icon between search and cancel. A receiver registered from onStart to onStop refreshes the
 * participant map when channel state broadcasts arrive.
 */
package com.nortedor.mpost.ui2;

import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.sync.TranslationManager;
import app.db.DatabaseManager;
import app.model4.PttChannel;
import app.model4.Session;
import app.listeners.ChannelSelectAnimationListener;
import app.listeners.PttGuardActivity;
import app.model3.ItemList;
import app.audio.PushToTalkManager;
import app.ids.StringIds;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public
class frm_ptt_channel_select
  extends PttGuardActivity
{
  final static public int REQUEST_CODE_DEFAULT = 0;
  
  // -- Property: stateReceiver (ChannelStateReceiver)
  public
  ChannelStateReceiver stateReceiver;
  
  // -- Property: channelAdapter (ChannelAdapter)
  public
  ChannelAdapter channelAdapter;
  
  // -- Property: channelList (ListView)
  public
  ListView channelList;
  
  // -- Property: allChannels (ArrayList)
  public
  ArrayList allChannels;
  
  // -- Property: searchPanel (View)
  public
  View searchPanel;
  
  // -- Property: searchField (EditText)
  public
  EditText searchField;
  
  // -- Property: emptyView (View)
  public
  View emptyView;
  
  public
  frm_ptt_channel_select()
  {
  }
  
  @Override
  public final void
  onPopupClick( View button )
  {
    // Return to the calling activity
    finish();
  }
  
  /**
   * Opening the panel clears the query, slides the panel down from above while fading it in over
   * 250 ms, and switches the icon to cancel.
   */
  @Override
  public final void 
  onPttStateChanged()  
  {
    if ( this.searchPanel.getVisibility( ) == View.GONE )
    {
      // Clearing the text fires afterTextChanged, so filterChannels restores the full list before
      // the panel appears.
      this.searchField.setText( null );
      
      TranslateAnimation pushAnimation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,  0.0f );
      AlphaAnimation     fadeAnimation = new AlphaAnimation   ( 0, 1 );
      AnimationSet       animationSet  = new AnimationSet     ( true );
                         animationSet  .addAnimation      ( pushAnimation );
                         animationSet  .addAnimation      ( fadeAnimation );
                         animationSet  .setDuration       ( 250 );
                         animationSet  .setAnimationListener( new ChannelSelectAnimationListener( this ) );
      this.searchPanel  .startAnimation( animationSet  );

      // Visibility is set right after the animation starts, so the panel takes its layout space at
      // once.
      this.searchPanel  .setVisibility ( View.VISIBLE );
      this.setTimerIcon                ( R.drawable.ic_cancel_white  );
      
    }
    else
      this.hideSearch();
  }
  
  /**
   * Reverses the open animation and hides the keyboard; the query text is kept, so the list stays
   * filtered after closing. It then shows either the list or the empty view, depending on the
   * adapter's current items.
   */
  public final void
  hideSearch()
  {
    TranslateAnimation pushAnimation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF, -1.0f );
    AlphaAnimation     fadeAnimation = new AlphaAnimation   ( 1, 0 );
    AnimationSet       animationSet  = new AnimationSet     ( true );
                       animationSet  .addAnimation      ( pushAnimation );
                       animationSet  .addAnimation      ( fadeAnimation );
                       animationSet  .setDuration       ( 250 );
    this.searchPanel  .startAnimation( animationSet  );

    this.searchPanel  .setVisibility ( View.GONE );
    this.setTimerIcon                ( R.drawable.ic_search_white );
    
    searchField.clearFocus();
    DeviceUtils.hideKeyboard( this, this.searchField );
    
    boolean isEmptyList = channelAdapter.isEmpty();
    this.channelList.setVisibility( isEmptyList ? View.GONE : View.VISIBLE );
    this.   emptyView.setVisibility( isEmptyList ? View.VISIBLE : View.GONE );
  }
  
  @Override
  public final void
  onBackPressed()
  {
    // Back closes an open search panel first and leaves the screen only when the panel is already
    // gone.
    if ( this.searchPanel.getVisibility( ) == View.GONE )
      onPopupClick( null );
    else
      onPttStateChanged();
  }
  
  /**
   * Called when the activity is first created.
   */
  @Override
  public final void
  onCreate( Bundle savedInstanceState )
  {
    setContentView       ( R.layout.frm_ptt_channel_select );
    super                .onCreate( savedInstanceState );
    setStatusResource( StringIds.mpost_ptt_main_title );
    setTimerIcon( R.drawable.ic_search_white );
    // timerIcon comes from the base class and is available once super.onCreate has run.
    this.timerIcon.setScaleType( ImageView.ScaleType.FIT_CENTER );
    setTimerIconVisibility( View.VISIBLE );

    searchPanel     = findViewById( R.id.frm_ptt_channel_select_search_box );
    searchField     = (EditText)findViewById( R.id.searchField );
    channelList     = (ListView)findViewById( R.id.lstSearchResults );
    emptyView       = findViewById( R.id.emptyChannelListView );
    channelList.setOnItemClickListener( new AdapterView.OnItemClickListener()
    {
      @Override
      public final void
      onItemClick ( AdapterView<?> parent, View view, int position, long id 
      )
      {
        // The tag is set by ChannelAdapter.getView; rows without a Channel tag or with a blank id
        // are ignored and the screen stays open.
        Object record = view != null ? view.getTag() : null;
        if ( record != null && record instanceof Channel )
        {
          Channel selectedRecord = (Channel)record;
          String  channelId      = selectedRecord.channelId;
          
          if ( !StringUtils.isBlank( channelId ) )
          {
            PushToTalkManager manager = PushToTalkManager.getInstance();
            // The join is skipped if this is already the current channel, but the screen still
            // closes.
            if ( !channelId.equals( manager.currentChannel ) )
            {
              ChannelJoinTask channelJoinTask = new ChannelJoinTask();
                              channelJoinTask.channel = selectedRecord;
              // The join runs on its own thread, which keeps the database query and session update
              // off the UI thread.
              new Thread    ( channelJoinTask ).start   ();
            }
            
            finish();
          }
        }
      }
    } );
    searchField.setOnEditorActionListener( new TextView.OnEditorActionListener()
    {
      @Override
      public final boolean 
      onEditorAction( TextView v, int actionId, KeyEvent event )
      {
        // Done or Enter hides the keyboard and consumes the event; other actions return false and
        // get default handling.
        if ( actionId == EditorInfo.IME_ACTION_DONE || ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) )
        {
          DeviceUtils.hideKeyboard( frm_ptt_channel_select.this, frm_ptt_channel_select.this.searchField );
          searchField.clearFocus   ();
          return true;
        }
        else
          return false;
      }
    } );
    searchField.addTextChangedListener( new TextWatcher()
    {
      @Override
      public final void
      afterTextChanged( Editable s )
      {
        // Filters again on every text change, including the programmatic clear in
        // onPttStateChanged.
        filterChannels( frm_ptt_channel_select.this );
      }
      
      @Override
      public final void
      beforeTextChanged( CharSequence s, int start, int count, int after )
      {
      }
      
      @Override
      public final void
      onTextChanged( CharSequence s, int start, int before, int count )
      {
      }
    } );
    
    // participantCount starts as null, so every row shows "--" until onStart supplies counts.
    ChannelAdapter adapter = new ChannelAdapter();
                   adapter.items            = new ArrayList<>();
                   adapter.participantCount = null;
    this.channelAdapter = adapter;
    channelList.setAdapter( adapter );
    
    // Read channels from database
    ArrayList<Channel> channels = new ArrayList<Channel>();
    ArrayList<PttChannel> records = (ArrayList<PttChannel>)DatabaseManager.queryAllWith( AppBootstrap.appContext, PttChannel.class, null, null, "Name ASC" );
    for ( PttChannel record : records )
    {
      Channel channel = new Channel();
      // A null record still yields a Channel with a null id and name and an empty search text; it
      // is listed like any other row.
      if ( record != null )
      {
        channel.channelId   = record.channelId;
        channel.channelName = record.channelName;
      }
      String channelName = channel.channelName != null ? channel.channelName : "";
              // Lowercased and normalized the same way as the query in filterChannels, so both
              // sides compare in one form; "Team North" becomes "team north" before normalizing.
              channel.searchText = StringUtils.normalize( channelName.toLowerCase() );
      channels.add ( channel );
    }
    this.allChannels = channels;
    ArrayList items = this.channelAdapter.items;
              items.clear();
              items.addAll( channels );
    this.channelAdapter.notifyDataSetChanged();
    
    // Sets the search icon and the list or empty-view visibility for the data just loaded.
    hideSearch();
  }
  
  @Override
  public final void
  onDestroy()
  {
    if ( this.stateReceiver != null )
    {
      StringUtils .unregisterReceiver( this, this.stateReceiver );
                        this.stateReceiver = null;
    }
    super.onDestroy();
  }
  
  @Override
  public final void
  onStart()
  {
    super.onStart();
    
    // Registers once per start; the new receiver is assigned inside the call.
    if ( this.stateReceiver == null )
      StringUtils.registerReceiver( this, "PushToTalkManager.PTT_CHANNEL_STATE_CHANGE", this.stateReceiver = new ChannelStateReceiver() );
    
    // Counts are dropped while push-to-talk is NotAvailable, which makes every row show "--".
    Map<String, ItemList>     participants = PushToTalkManager.getInstance().state != PushToTalkManager.State.NotAvailable ? PushToTalkManager.getChannels() : null;
    this.channelAdapter.participantCount = participants;
    this.channelAdapter.notifyDataSetChanged();
  }
  
  @Override
  public final void
  onStop()
  {
    super.onStop();
    
    if ( this.stateReceiver != null )
    {
      StringUtils .unregisterReceiver( this, this.stateReceiver );
                        this.stateReceiver = null;
    }
  }
  
  // ==========================================================================
  public static final class Channel 
  {
    public String channelId;
    public String channelName;
    public String searchText;
  }
  
  // ==========================================================================
  public static final class ChannelAdapter
    extends    BaseAdapter
  {
    // -- Property: items (ArrayList of Channel)
    // --------------------------------------------------
    public ArrayList items;
    
    // -- Property: participantCount (Map)
    // --------------------------------------------------
    public Map<String, ItemList> participantCount;
    
    @Override
    public final int
    getCount()
    {
      return this.items.size();
    }
    
    @Override
    public final Object
    getItem( int location )
    {
      return this.items.get( location );
    }
    
    @Override
    public final long
    getItemId( int position )
    {
      return position;
    }
    
    @Override
    public final View
    getView( int position, View convertView, ViewGroup parent )
    {
      Channel channel = (Channel)getItem( position );
      // A recycled row is reused; inflation happens only when none is supplied, and binding is
      // skipped if inflation returns null.
      if ( convertView == null )
        convertView = ViewInflater.from( parent, R.layout.row_ptt_channel_select, parent, false );
      if ( convertView != null )
      {
        TextView      txtChannel  = (TextView)convertView.findViewById( R.id.txtChannelName );
        TextView      txtCount      = (TextView)convertView.findViewById( R.id.txtParticipantCount );
                      txtChannel  .setText( channel.channelName );
        
        Map<String, ItemList> channelsCount = this.participantCount;
        boolean         hasChannelId = !StringUtils.isBlank( channel.channelId );
        ItemList        entry = hasChannelId && channelsCount != null ? channelsCount.get( channel.channelId ) : null;
        // The count is the size of the channel's entries list, for example "3" for three entries;
        // a blank id, a missing map or no entry gives "--". The value is formatted into the
        // translated template.
        String                 strCount = hasChannelId && entry != null ? String.valueOf( entry.entries.size() ) : "--"; 
                      txtCount      .setText( String.format( TranslationManager.getTranslation( StringIds.mpost_ptt_channel_participant_count ), strCount ) );
        
        // The item click listener reads this tag to find the selected channel.
        convertView.setTag( channel );
      }
      return    convertView   ;
    }
  }
  
  // ==========================================================================
  public static void 
  filterChannels( frm_ptt_channel_select form )
  {
    // The query is trimmed, lowercased and normalized to match Channel.searchText.
    String searchString  = StringUtils.normalize( form.searchField.getText().toString().trim().toLowerCase() );
    ArrayList   results       = new ArrayList();
    
    // Generate list of possible matches ( all entries marked by default as matches )
    if ( form.allChannels != null )
      results.addAll( form.allChannels );
    
    // Keep only the channels matching every search token
    boolean searchStringEmpty = StringUtils.isBlank( searchString );
    // A blank query leaves the full channel list in place.
    if ( !searchStringEmpty && !results.isEmpty() )
    {
      // Splitting on single spaces can yield empty tokens from repeated spaces; the isBlank check
      // skips them. Every remaining token must appear somewhere in searchText, in any order:
      // "north te" keeps "team north".
      String[] searchTokens = searchString.split( " " );
      for ( String searchToken : searchTokens )
      {
        if ( !StringUtils.isBlank( searchToken ) )
        {
          // Iterates backwards so remove(index) does not shift entries that have not been checked
          // yet.
          for ( int index = results.size() - 1; index >= 0; index-- )
          {
            Channel channel = (Channel)results.get( index );
            
            if ( channel.searchText.contains( searchToken ) )
              continue;
            else
              results.remove( index );
          }
        }
        
        // Stops early once no channel is left to test.
        if ( results.isEmpty() )
          break;
      }
    }

    // The adapter's own list is refilled in place because the adapter keeps this same list object.
    ArrayList items = form.channelAdapter.items;
              items.clear();
              items.addAll( results );
    // Notify adapter of changes
    form.channelAdapter.notifyDataSetChanged();
    
    boolean isEmptyList = form.channelAdapter.isEmpty();
    form.channelList.setVisibility( isEmptyList ? View.GONE : View.VISIBLE );
    form.   emptyView.setVisibility( isEmptyList ? View.VISIBLE : View.GONE );
  }
  
  // ==========================================================================
  public final class ChannelJoinTask
    implements Runnable
  {
    public Channel   channel;
    
    @Override
    public final void
    run()
    {
      // When a session exists, its deviceId becomes the channel id and its note is cleared before
      // updating from context; the join happens even without a session.
      Session session = SessionManager.getSession();
      Channel channel = this.channel;
      if ( session != null )
      {
        session.deviceId = channel.channelId  ;
        session.note     = null;

        session.updateFromContext( AppBootstrap.appContext );
      }
      
      // The member list is set to every id in the PttChannel table before the join.
      PushToTalkManager.setMembers  ( DatabaseManager.queryStrings( AppBootstrap.appContext, "SELECT Id FROM PttChannel", null ) );
      PushToTalkManager.joinChannel ( channel.channelId, channel.channelName, false );
    }
  }
  
  // ==========================================================================
  public final class ChannelStateReceiver
    extends BroadcastReceiver
  {
    @Override
    public final void
    onReceive( Context context, Intent intent )
    {
      // Only this action updates the counts, even though it is the only one registered.
      if ( StringUtils.isAction( intent, "PushToTalkManager.PTT_CHANNEL_STATE_CHANGE" ) )
      {
        Map<String, ItemList>     participantCount = PushToTalkManager.getInstance().state != PushToTalkManager.State.NotAvailable ? PushToTalkManager.getChannels() : null;
        frm_ptt_channel_select.this.channelAdapter.participantCount = participantCount;
        frm_ptt_channel_select.this.channelAdapter.notifyDataSetChanged();
      }
    }
  }
}
