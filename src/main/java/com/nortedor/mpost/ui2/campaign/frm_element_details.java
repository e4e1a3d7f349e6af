package com.nortedor.mpost.ui2.campaign;

import app.bus.MPostHelper;
import app.campaign2.CampaignDetailViewModel;
import app.campaign2.LoadCampaignDetailCallback;
import app.events.ElementDetailsBinder;
import app.events.ElementDetailsClickListener;
import app.ids.StringIds;
import app.items.ImagePreview;
import app.listeners.StatusBarActivity;
import app.model4.CampaignElement;
import app.model4.StripRecord;
import app.sync.FormSyncHelper;
import app.sync.SoundPlayer;
import app.sync.TranslationManager;
import executor.MainThreadExecutor;
import app.util.StringUtils;

import androidx.lifecycle.ViewModelProvider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import java.util.concurrent.Executors;

/**
 * Campaign element details screen.
 * <p>Shows information and photo for a campaign element.
 * Buttons for editing and inspecting are shown/hidden based on the user's rights.</p>
 */
public class frm_element_details extends StatusBarActivity
{
  public static final int MANUAL_ENTRY_MODE_OFF = 0;

  // ----------------------------------------------------------------------
  /** Receiver for campaign change broadcasts */
  public ChangeReceiver campaignChangeReceiver;

  // ----------------------------------------------------------------------
    
  /** Handles a scanned tag or barcode Id. */
  @Override
  public final void onTagDiscovered( String tagId, String barcodeType )
  {
    // validate input
    if ( StringUtils.isEmpty( tagId ) )
    {
      // Scanner results are passed in one extra at a time and some may be absent, so a null or
      // empty Id is dropped here without any message.
      return;
    }
       
    // load user tag
    StripRecord userTag = MPostHelper.findUserTag( tagId );
    String type = ( userTag != null )
      ? userTag.stripType
      : null;
    // Only a known tag whose strip type is exactly "CampaignElement" gets past this check. An
    // unknown tag or a null type ends in the "unknown barcode" toast.
    if ( !( type == null ? "" : type ).equals( "CampaignElement" ) )
    {
      // invalid Barcode
      Toast.makeText( this, TranslationManager.getTranslation( StringIds.mpost_campaign_unknown_barcode ), Toast.LENGTH_SHORT ).show();
      return;
    }
    
    // The alert sounds only after the type check passes, so rejected codes get the toast but no
    // sound.
    SoundPlayer.playAlert( this );
    
    // This is the campaignId that loadElement stored in inputName. It may be null or empty when
    // the screen was opened without "key_campaign_id".
    String campaignOccurrenceId = viewModel.inputName;

    // validate element Id
    CampaignElement element = new CampaignElement();
    // If the element can't be loaded, or either of its active flags is false, nothing more
    // happens. The alert has already played and no message is shown.
    if ( ( userTag != null ) && element.loadByStringId( this, userTag.objectId ) && element.active && element.elementActive )
    {
      String elementId = element.recordId;
      // open element inspection screen
      Intent intent = new Intent( this, frm_inspection.class );
      // false marks the inspection as started from a scan rather than by manual entry.
      intent.putExtra( "manual_entry_key", false );
      intent.putExtra( "element_id_key", elementId );
      intent.putExtra( "campaign_occurrence_id_key", campaignOccurrenceId );
      // Request code 4 is one of 3/4/5. An OK result for it closes this screen with RESULT_OK in
      // onActivityResult.
      startActivityForResult( intent, 4 );
    }
  }

  // ----------------------------------------------------------------------
  // Fields - UI
  // ----------------------------------------------------------------------

  /** Panel with all element's details. */
  public View detailsContainer;
  
  /** Image of the element. */
  public ImageView elementImage;
  
  /** Holder for the fullscreen image preview. */
  public ImagePreview.ImagePreviewHolder detailsImageHolder;
  
  /** Label of the field containing the element's name. */
  public TextView elementNameText;
  
  /** Label of the element's code. */
  public TextView elementCodeText;
  
  /** Label of the element's status. */
  public TextView elementStatusText;
  
  /** Label of the field containing the element's type. */
  public TextView elementTypeText;
  
  /** Label of the field containing the element's location. */
  public TextView elementLocationText;
  
  /** Label of the field containing the element's owner. */
  public TextView elementOwnerText;
  
  /** Label of the field containing the element's date. */
  public TextView elementDateText;
  
  /** Label of the field containing the element's notes. */
  public TextView elementNoteText;
  
  /** Label of the field containing the element's category. */
  public TextView elementCategoryText;
  
  /** Label of the field containing the element's attributes. */
  public TextView elementAttributeText;
  
  /** Label of the field containing the elements map. */
  public TextView elementMapText;
  
  /** Label of the element count. */
  public TextView elementCountText;
  
  /** clickable container with the element map */
  public View mapSection;
  
  /** Layout with the element list. */
  public LinearLayout elementListLayout;
  
  /** Button to edit the element (left) */
  public View editButtonLeft;
  /** Button to edit the element (right) */
  public View editButtonRight;
  /** Button to inspect the element (left) */
  public View inspectButtonLeft;
  /** Button to inspect the element (right) */
  public View inspectButtonRight;

  // ----------------------------------------------------------------------
  // Fields - MVVM
  // ----------------------------------------------------------------------

  /** ViewModel for this screen. */
  public CampaignDetailViewModel viewModel;

  // -------------------------------------------------------------------
  // Event handlers - UI
  // ------------------------------------------------------------------- 

  /** Starts the barcode reader */
  @Override
  public final void onBarcodeScanned()
  {
    // Request code 1. onActivityResult reads the three scan extras back for this code.
    Intent intent = new Intent( this, frm_barcode.class );
    intent.putExtra( "ScanQrCodeTfID", true );
    // All three code kinds are enabled, and each result extra is handled separately.
    intent.putExtra( "ScanQrCodeSha1B32", true );
    intent.putExtra( "Scan1DBarcodes", true );
    startActivityForResult( intent, 1 );
  }

  /** Handles the popup button by going back. */
  @Override
  public final void onPopupClick( View view )
  {
    onBackPressed();
  }

  // ------------------------------------------------------------------
  // Operations - MVVM
  // ------------------------------------------------------------------

  /** Loads the campaign element on a single-thread executor. */
  public final void loadElement( String elementId, String campaignId )
  {
    CampaignDetailViewModel model = viewModel;
    // With an empty elementId nothing is loaded, and the view model keeps whatever it held before.
    if ( !TextUtils.isEmpty( elementId ) )
    {
      model.inputId = elementId;
      // inputName carries the campaign Id. onTagDiscovered reads it back as the campaign
      // occurrence Id.
      model.inputName = campaignId;
      try
      {
        // Each load gets its own executor, which is shut down in the finally block.
        model.executor = Executors.newSingleThreadExecutor();
        new MainThreadExecutor().runCallableOnMain( model.executor, new CampaignDetailViewModel.CampaignDetailLoader( elementId, campaignId, model.errorMessage ), new LoadCampaignDetailCallback( model ) );
      }
      finally
      {
        // shutdown() only stops further submissions. Work already handed to the executor still
        // runs, and its thread then ends.
        model.executor.shutdown();
      }
    }
  }

  // -------------------------------------------------------------------
  // Page lifecycle - UI
  // ------------------------------------------------------------------- 

  /** Called to setup the activity. */
  @Override
  public final void onCreate( Bundle savedInstanceState )
  {
    // setup views
    setContentView( R.layout.frm_element_details );
    super.onCreate( savedInstanceState );
    setStatusResource( StringIds.mpost_campaign_element_details );

    // setup views
    detailsContainer = findViewById( R.id.ElementDetailsContainer );
    elementTypeText = ( TextView )findViewById( R.id.GroupTextView );
    mapSection = findViewById( R.id.MapSection );
    elementNameText = ( TextView )findViewById( R.id.NameTextView );
    elementCodeText = ( TextView )findViewById( R.id.NumberTextView );
    elementStatusText = ( TextView )findViewById( R.id.StatusTextView );
    elementLocationText = ( TextView )findViewById( R.id.LocationTextView );
    elementOwnerText = ( TextView )findViewById( R.id.OwnerTextView );
    elementDateText = ( TextView )findViewById( R.id.DateTextView );
    elementNoteText = ( TextView )findViewById( R.id.NoteTextView );
    elementCategoryText = ( TextView )findViewById( R.id.CategoryTextView );
    elementAttributeText = ( TextView )findViewById( R.id.AttributesTextView );
    elementMapText = ( TextView )findViewById( R.id.MapTextView );
    editButtonLeft = findViewById( R.id.EditButtonLeft );
    editButtonRight = findViewById( R.id.EditButtonRight );
    inspectButtonLeft = findViewById( R.id.InspectButtonLeft );
    inspectButtonRight = findViewById( R.id.InspectButtonRight );
    elementImage = ( ImageView )findViewById( R.id.ElementImage );
    elementCountText = ( TextView )findViewById( R.id.AreaCountTextView );
    elementListLayout = ( LinearLayout )findViewById( R.id.ElementList );
    detailsImageHolder = new ImagePreview.ImagePreviewHolder( findViewById( R.id.ExtraPhotoContainer ) );

    // setup view model
    this.viewModel = new ViewModelProvider( this ).get( CampaignDetailViewModel.class );

    // get campaign Id for extra details
    String campaignId = savedExtras.getString( "key_campaign_id" );
    // A campaign Id puts the screen in details mode, which hides editing whatever the user's
    // rights are.
    boolean detailsMode = !StringUtils.isEmpty( campaignId );
    
    // show the details panel
    detailsContainer.setVisibility( View.VISIBLE );

    // show/hide inspect button
    if ( FormSyncHelper.hasRight( "CAMPAIGN_MANAGEMENT_INSPECT" ) )
    {
      // Both inspect buttons are shown only with CAMPAIGN_MANAGEMENT_INSPECT.
      inspectButtonLeft.setVisibility( View.VISIBLE );
      inspectButtonRight.setVisibility( View.VISIBLE );
    }
    else
    {
      inspectButtonLeft.setVisibility( View.GONE );
      inspectButtonRight.setVisibility( View.GONE );
    }

    // show/hide edit button
    if ( detailsMode || !FormSyncHelper.hasRight( "CAMPAIGN_MANAGEMENT_EDIT" ) )
    {
      // Edit buttons need both conditions: not in details mode and the CAMPAIGN_MANAGEMENT_EDIT
      // right.
      editButtonLeft.setVisibility( View.GONE );
      editButtonRight.setVisibility( View.GONE );
    }
    else
    {
      editButtonLeft.setVisibility( View.VISIBLE );
      editButtonRight.setVisibility( View.VISIBLE );
    }

    // register broadcast receivers
    StringUtils.registerReceiver( this, "Broadcast.CAMPAIGN_CHANGE", campaignChangeReceiver = new ChangeReceiver( this, 3 ) );

    // prepare observers
    viewModel.details.observe( this, new ElementDetailsBinder( this, 0 ) );
    // The second argument chooses which handler the binder runs; each LiveData gets its own index.
    viewModel.errorMessage.observe( this, new ElementDetailsBinder( this, 2 ) );
    viewModel.imageResult.observe( this, new ElementDetailsBinder( this, 3 ) );
    viewModel.stringData.observe( this, new ElementDetailsBinder( this, 4 ) );

    // prepare events
    editButtonLeft.setOnClickListener( new ElementDetailsClickListener( this, 0 ) );
    // Each button gets its own index, so left and right buttons can be told apart.
    editButtonRight.setOnClickListener( new ElementDetailsClickListener( this, 1 ) );
    inspectButtonLeft.setOnClickListener( new ElementDetailsClickListener( this, 2 ) );
    inspectButtonRight.setOnClickListener( new ElementDetailsClickListener( this, 3 ) );
    detailsImageHolder.getView().setOnClickListener( new ElementDetailsClickListener( this, 4 ) );

    // load element based on the input Id
    String elementId = savedExtras.getString( "key_element_id" );
    // Observers are registered above, before loading starts, so the load results reach them. A
    // missing "key_element_id" leaves the screen unloaded.
    loadElement( elementId, campaignId );
  }

  /** Called to process activity results. */
  @Override
  public final void onActivityResult( int requestCode, int resultCode, Intent data )
  {        
    super.onActivityResult( requestCode, resultCode, data );

    boolean success = resultCode == Activity.RESULT_OK;
    // All three extras are passed on even when null; onTagDiscovered skips the empty ones.
    if ( requestCode == 1 )
    {
      if ( success && ( data != null ) )
      {
        // extract the scanned Ids
        String barcodeId = data.getStringExtra( "GenuineTFCodeID" );
        String barcodeSha1B32 = data.getStringExtra( "ScannedQrCodeSha1B32" );
        String barcodeLinear = data.getStringExtra( "ScannedBarcode1D" );

        // process them
        onTagDiscovered( barcodeId, "QRCODE" );
        onTagDiscovered( barcodeSha1B32, "QRCODE_SHA1B32" );
        onTagDiscovered( barcodeLinear, "BARCODE_1D" );
      }
    }
    else if ( ( requestCode == 3 ) || ( requestCode == 4 ) || ( requestCode == 5 ) )
    {
      // Only an OK result from these screens passes the change to the caller and closes this one.
      // A cancelled result keeps the details open.
      if ( success )
      {
        // report the change and close
        setResult( Activity.RESULT_OK );
        finish();
      }
    }
  }

  /** Called before leaving the page. */
  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    // Clearing the field after unregistering means a second onDestroy call won't unregister again.
    if ( campaignChangeReceiver != null )
    {
      StringUtils.unregisterReceiver( this, campaignChangeReceiver );
      campaignChangeReceiver = null;
    }
  }

}
