package com.nortedor.mpost.ui2.campaign;

import common.ValueCallback;
import app.bus.MPostHelper;
import app.campaign2.ElementEditViewModel;
import app.db.DatabaseManager;
import app.events.ElementEditClickListener;
import app.events.ElementEditDialogListener;
import app.events.ElementEditObserver;
import app.events.ElementEditTapListener;
import app.alarm.ResultHandler;
import app.audio.ChannelCallback;
import app.ids.StringIds;
import app.items.ImageCard;
import app.items.ImagePreview;
import app.listeners.StatusBarActivity;
import com.nortedor.mpost.ui2.listitem.listitemadapter.MultiTypeListItemAdapter;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import app.markup.Marker;
import app.model2.CachedBitmap;
import app.model4.CampaignAttribute;
import app.model4.CampaignElement;
import app.model4.CampaignMap;
import app.model4.CampaignHierarchyNode;
import app.model4.StripRecord;
import app.sync.AppBootstrap;
import app.sync.CampaignData;
import app.sync.FileCache;
import app.sync.SoundPlayer;
import app.sync.TranslationManager;
import app.campaign.ui.CampaignRepository;
import app.campaign.ui.CategoryPanel;
import app.campaign.ui.ListViewModel;
import app.campaign.ui.SearchPanel;
import app.campaign.ui.ActionClickListener;
import app.util.BitmapUtils;
import app.util.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen to edit elements according to the ElementEditViewModel.
 * 
 * This form can be shown for creating new campaign elements or editing existing ones.
 */
public class frm_element_edit extends StatusBarActivity
{
  public static final int MANUAL_ENTRY_MODE_OFF = 0;

  // ----------------------------------------------------------------------
  // Fields - MVVM
  // ----------------------------------------------------------------------

  /** ViewModel for this activity */
  public ElementEditViewModel editViewModel;
  
  /** Repository bound to the map panel */
  public CampaignRepository mapPicker;
  
  /** Lookup model bound to the search panel */
  public ListViewModel lookupViewModel;

  // ----------------------------------------------------------------------
  // Fields - UI
  // ----------------------------------------------------------------------
  
  /** Button to save the element. */
  public View saveButton;
  
  /** Button to cancel edition. */
  public View cancelButton;
  
  /** List of attribute editing fields */
  public ListView attributeList;
  
  /** Adapter for the ListView */
  public MultiTypeListItemAdapter attributeAdapter;

  /** Popup used to pick the desired category item. */
  public CategoryPanel mapPanel;
  
  /** Popup used to search for a value. */
  public SearchPanel categoryPanel;
  
  /** Container for the scanned barcode result */
  public View qrCodeContainer;
  
  /** Button to scan barcodes */
  public View barcodeOption;
  
  /** Button to scan qrcodes */
  public View qrCodeOption;

  // ----------------------------------------------------------------------
  // Operations
  // ----------------------------------------------------------------------

  /** Handles a scanned tag or barcode Id. */
  @Override
  public final void onTagDiscovered( String tagId, String barcodeType )
  {
    // The alert plays before any check, so rejected and empty codes also sound it.
    SoundPlayer.playAlert( this );
    
    // look up the scanned tag
    StripRecord strip = MPostHelper.findUserTag( tagId );
    // A code whose strip already points to an element with a record Id can't be reused. The tag
    // lookup runs before the empty check and gets the raw tagId.
    if ( ( strip != null ) && !TextUtils.isEmpty( CampaignData.loadElement( strip.objectId ).recordId ) )
    {
      // element already has a tag
      Toast.makeText( this, StringIds.mpost_campaign_element_edit_qrcode_error, Toast.LENGTH_LONG ).show();
    }
    else if ( StringUtils.isEmpty( tagId ) )
    {
      // error: the code is empty
      Toast.makeText( this, StringIds.mpost_campaign_element_edit_qrcode_error, Toast.LENGTH_LONG ).show();
    }
    else
    {
      // show the code options
      qrCodeContainer.setVisibility( View.VISIBLE );
      // The listeners are rebound on each accepted scan, so a tap uses the latest tagId and
      // barcode type.
      qrCodeOption.setOnClickListener( new ElementEditTapListener( this, tagId, barcodeType, 0 ) );
      barcodeOption.setOnClickListener( new ElementEditClickListener( this, 1 ) );
    }
  }

  /** Starts the barcode reader */
  @Override
  public final void onBarcodeScanned()
  {
    // Request code 1. onActivityResult checks each extra for null before passing it on.
    Intent intent = new Intent( this, frm_barcode.class );
    intent.putExtra( "ScanQrCodeTfID", true );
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

  /** Asks the user to confirm cancellation */
  public final void showCancelConfirmation()
  {
    // prompt user to confirm exit
    AlertDialog.Builder builder = new AlertDialog.Builder( this );
    builder.setTitle( TranslationManager.getTranslation( StringIds.mpost_campaign_element_edit_cancel ) );
    builder.setPositiveButton( TranslationManager.getTranslation( StringIds.mpost_yes ), new ElementEditDialogListener( this, 0 ) );
    builder.setNegativeButton( TranslationManager.getTranslation( StringIds.mpost_no ), null );
    builder.show();
  }
  
  // ----------------------------------------------------------------------
  // Page lifecycle - UI
  // ----------------------------------------------------------------------

  @Override
  public final void onCreate( Bundle savedInstanceState )
  {
    setContentView( R.layout.frm_element_edit );
    // Same order as the details screen: the layout is set before super.onCreate.
    super.onCreate( savedInstanceState );

    // load model
    editViewModel = new ViewModelProvider( this ).get( ElementEditViewModel.class );
    
    // setup panel models
    mapPicker = new CampaignRepository();
    // These panel models are plain instances, not taken from ViewModelProvider, so a new pair is
    // made each time onCreate runs.
    lookupViewModel = new ListViewModel();

    // setup view references
    saveButton = findViewById( R.id.SaveButton );
    cancelButton = findViewById( R.id.CancelButton );
    attributeList = ( ListView )findViewById( R.id.attributesListView );
    qrCodeContainer = findViewById( R.id.QrCodeContainer );
    // Both options are looked up inside qrCodeContainer, which stays hidden until a code is
    // accepted.
    barcodeOption = qrCodeContainer.findViewById( R.id.BarcodeOption );
    qrCodeOption = qrCodeContainer.findViewById( R.id.QrCodeOption );
    attributeAdapter = new MultiTypeListItemAdapter( 7 );
    attributeList.setAdapter( attributeAdapter );

    // setup panes
    this.mapPanel = new CategoryPanel( findViewById( R.id.MapSelector ) );
    this.categoryPanel = new SearchPanel( findViewById( R.id.SearchContainer ) );

    // get input parameters
    String elementId = savedExtras.getString( "element_id_key" );

    // rename form according to input
    setStatusResource( StringUtils.isEmpty( elementId ) 
      ? StringIds.mpost_campaign_element_edit_create
      : StringIds.mpost_campaign_element_edit_edit );

    // prepare ui-events
    cancelButton.setOnClickListener( new ElementEditClickListener( this, 0 ) );
    // Click indices: 0 saves, 2 asks to cancel; index 1 is bound to the barcode option after a
    // scan. The view held in cancelButton saves: it is the one enabled only once every field is
    // filled (ElementEditObserver kind 1), and the layout gives it the word Save.
    saveButton.setOnClickListener( new ElementEditClickListener( this, 2 ) );

    // prepare model observers
    editViewModel.itemsLive.observe( this, new ElementEditObserver( this, 4 ) );
    editViewModel.loadingLive.observe( this, new ElementEditObserver( this, 5 ) );
    editViewModel.nameLive.observe( this, new ElementEditObserver( this, 6 ) );
    editViewModel.commentLive.observe( this, new ElementEditObserver( this, 7 ) );
    editViewModel.locationLive.observe( this, new ElementEditObserver( this, 8 ) );
    editViewModel.scaleLive.observe( this, new ElementEditObserver( this, 9 ) );
    editViewModel.attributeIdsLive.observe( this, new ElementEditObserver( this, 0 ) );
    editViewModel.modeLive.observe( this, new ElementEditObserver( this, 1 ) );

    // prepare panel observers
    this.mapPanel.callback = new ElementEditObserver( this, 2 );
    this.categoryPanel.callback = new ElementEditObserver( this, 3 );

    // bind panel data
    this.mapPanel.setup( this, mapPicker );
    lookupViewModel.items.observe( this, new ChannelCallback( categoryPanel, 3, this ) );
    lookupViewModel.message.observe( this, new ResultHandler( 5, this ) );
    categoryPanel.searchButton.setOnClickListener( new ActionClickListener( categoryPanel, lookupViewModel, 0 ) );
    categoryPanel.clearButton.setOnClickListener( new ActionClickListener( categoryPanel, lookupViewModel, 1 ) );

    // load the element data
    ElementEditViewModel model = editViewModel;
    ElementEditViewModel.ElementEditData elementData = new ElementEditViewModel.ElementEditData();
    // For a new element, elementData keeps its defaults. Only the edit path fills it from the
    // database.
    if ( !StringUtils.isEmpty( elementId ) )
    {
      model.elementId = elementId;
      CampaignElement element = CampaignData.loadElement( elementId );
      elementData.categoryId = element.campaignCategoryId;

      // attributes assigned to the element
      Context context = AppBootstrap.appContext;
      String[] elementArgs = { elementId };
      // This gets the attributes linked to this element through the join table.
      ArrayList attributes = DatabaseManager.queryListRaw( context, CampaignAttribute.class,
          "SELECT ca.* FROM CampaignAttribute ca\nINNER JOIN CampaignElementToCampaignAttribute cetca ON cetca.FK_CampaignAttribute = ca.Id\nWHERE cetca.FK_CampaignElement=?\n ",
          elementArgs );
      ArrayList<String> attributeIds = new ArrayList<>( attributes.size() );
      for ( CampaignAttribute attribute : ( ArrayList<CampaignAttribute> )attributes )
      {
        attributeIds.add( attribute.recordId );
      }
      elementData.attributeIds = attributeIds;

      // attributes available for the element's category
      String[] categoryArgs = { element.campaignCategoryId };
      // This gets the attribute Ids allowed for the element's category, kept apart from the ones
      // assigned above.
      elementData.extraAttributeIds = DatabaseManager.queryStrings( AppBootstrap.appContext,
          "SELECT ca.Id FROM CampaignAttribute ca\nINNER JOIN CampaignCategoryToCampaignAttribute cctca ON cctca.FK_CampaignAttribute = ca.Id\nWHERE cctca.FK_CampaignCategory=?\n ",
          categoryArgs );

      elementData.name = element.name;
      elementData.comment = element.comment;
      elementData.locationComment = element.locationComment;
      // Both coordinates are unboxed, so a stored element must have its map position set.
      elementData.widthPercent = element.mapLocationLeftPercent.floatValue();
      elementData.heightPercent = element.mapLocationTopPercent.floatValue();

      // photo, scaled down to at most 1024x1024
      CachedBitmap photo = elementData.photo;
      String photoPath = element.photoUrl;
      photo.setBitmap( CampaignData.loadPhotoBitmap( photoPath ) );
      // contentType holds the photo path. If no bitmap was decoded, the photo result handler turns
      // it into a cache file name.
      elementData.photo.contentType = element.photoUrl;

      // hierarchy node of the element's map
      String mapId = element.campaignMapId;
      CampaignHierarchyNode map = DatabaseManager.queryOne( AppBootstrap.appContext, CampaignHierarchyNode.class, "FK_CampaignMap=?", mapId, null );
      // If no node matches, the node id is empty.
      elementData.mapData = ( map != null ) ? map.id : "";

      // assigned strip
      Context stripContext = AppBootstrap.appContext;
      String[] stripArgs = { elementId, "CampaignElement" };
      // The strip is looked up by element Id and the "CampaignElement" type, and the first match
      // is used. Its fields are read directly, so an element being edited must have a strip.
      StripRecord strip = DatabaseManager.queryOneWith( stripContext, StripRecord.class, "ObjectId=? AND Type=?", stripArgs, null );
      elementData.qrCode = strip.reference;
      elementData.photoUrl = strip.technology;
    }
    // The element data is published before load, on both the create and edit paths, so the
    // item list is built from it.
    model.modeLive.setValue( elementData );
    model.load();
  }

  /** Confirms cancellation on back press. */
  @Override
  public final void onBackPressed()
  {
    // Back first closes whichever panel is open and hides both. Only when neither panel is open
    // does it ask to leave.
    if ( ( mapPanel.root.getVisibility() == View.VISIBLE ) || ( categoryPanel.root.getVisibility() == View.VISIBLE ) )
    {
      mapPanel.hide();
      categoryPanel.root.setVisibility( View.GONE );
    }
    else
    {
      showCancelConfirmation();
    }
  }
  
  /** Receives a barcode from the scanner form */
  @Override
  public final void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    super.onActivityResult( requestCode, resultCode, data );
    
    boolean success = resultCode == Activity.RESULT_OK;
    if ( requestCode == 1 )
    {
      if ( success && ( data != null ) )
      {
        // extract the scanned Ids
        String barcodeId = data.getStringExtra( "GenuineTFCodeID" );
        // Unlike the details screen, null extras are skipped here. A non-null empty string still
        // reaches onTagDiscovered and shows the error toast.
        if ( barcodeId != null )
        {
          onTagDiscovered( barcodeId, "QRCODE" );
        }
        String barcodeSha1B32 = data.getStringExtra( "ScannedQrCodeSha1B32" );
        if ( barcodeSha1B32 != null )
        {
          onTagDiscovered( barcodeSha1B32, "QRCODE_SHA1B32" );
        }
        String barcodeLinear = data.getStringExtra( "ScannedBarcode1D" );
        if ( barcodeLinear != null )
        {
          onTagDiscovered( barcodeLinear, "BARCODE_1D" );
        }
      }
    }

    // get map coordinates
    if ( requestCode == 2 )
    {
      // The result code isn't checked here; any returned data is applied. The array must hold at
      // least two values, x then y.
      if ( data != null )
      {
        float[] coordinates = data.getFloatArrayExtra( "key_edit_map_coordinates" );
        ElementEditViewModel model = editViewModel;
        float x = coordinates[ 0 ];
        float y = coordinates[ 1 ];
        List<ListItem> items = model.itemsLive.getValue();
        ElementEditViewModel.ElementEditData elementData = model.modeLive.getValue();
        // The marker is placed only when both the items and the element data exist. The
        // "coordinates set" toast is shown either way.
        if ( ( items != null ) && ( elementData != null ) )
        {
          // place the category's icon as a marker on the map
          Bitmap iconBitmap = CampaignData.loadThumbnailBitmap( CampaignData.loadIcon( CampaignData.loadCategory( elementData.categoryId ).campaignIconId ).pictureUrl );
          ( ( ImagePreview )items.get( model.sizeLive.getValue().intValue() ) ).setMarker( new Marker( iconBitmap, x, y ) );
          // the returned point is in map units; the element keeps it as a percentage of the map
          CampaignMap campaignMap = CampaignData.loadMap( CampaignData.loadHierarchyNode( elementData.mapData ).campaignMapId );
          elementData.widthPercent = x * 100.0F / campaignMap.width;
          elementData.heightPercent = y * 100.0F / campaignMap.height;
          // The items are rebuilt after the marker changes, and the adapter is notified below.
          model.load();
        }
        Toast.makeText( this, TranslationManager.getTranslation( StringIds.mpost_campaign_element_edit_coordinates_set ), Toast.LENGTH_LONG ).show();

        // refresh the attributes
        attributeAdapter.notifyDataSetChanged();
      }
    }

    // get photo
    if ( requestCode == 3 )
    {
      // A photo result needs RESULT_OK; missing data leads to a null byte array.
      if ( resultCode == Activity.RESULT_OK )
      {
        // extract photo data
        byte[] photoBytes = ( data != null ) 
          ? data.getByteArrayExtra( "PictureHolder" )
          : null;
        
        CachedBitmap holder;
        try
        {
          // A decode failure is logged and handled like an empty result: the current photo stays.
          holder = CachedBitmap.fromBytes( photoBytes );
        } catch ( IOException e )
        {
          Log.e( "frm_edit_element", "onActivityResult: ", e );
          holder = null;
        }

        // validate the new photo
        if ( ( holder != null ) && holder.hasImageData() )
        {
          // set the element's photo
          editViewModel.modeLive.getValue().photo = holder;

          // get thumbnail
          List<ListItem> attributeList = editViewModel.itemsLive.getValue();
          if ( attributeList != null )
          {
            // sizeLive's value is the list position of the image item; the marker update above
            // uses the same position.
            int attributePosition = editViewModel.sizeLive.getValue().intValue();
            ImageCard item = (ImageCard)attributeList.get( attributePosition );
            Bitmap itemBitmap = holder.getBitmap();
            // If the holder has no decoded bitmap, the cached post bitmap named after contentType
            // is used, when contentType is set.
            if ( itemBitmap == null )
            {
              String photoUrl = holder.contentType;
              if ( !StringUtils.isEmpty( photoUrl ) )
              {
                String imageFileName = StringUtils.toFileName( photoUrl );
                itemBitmap = FileCache.loadPostBitmap( this, imageFileName );
              }
            }
            item.bitmap = itemBitmap;
            ValueCallback<Bitmap> callback = item.callback;
            if ( callback != null )
            {
              // The callback gets the bitmap even when it is still null.
              callback.accept( itemBitmap );
            }
          }

          // refresh attribute photo
          attributeAdapter.notifyDataSetChanged();
        }
      }
    }
  }
}
