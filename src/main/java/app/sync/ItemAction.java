package app.sync;

/**
 * Actions that can be taken on an item.
 */
public enum ItemAction
{
	/**
	 * Reordering constants changes their ordinal() values.
	 */
	Start, 
	
	End, 
	
	Send, 
	Read, 
	
	Close, 
	
	Save, 
	Create, 
	
	Report,
	
	Event,
	
	Update,
	
	UpdateAndClose,
	
	DoPlanned,
	
	Acknowledge,
	
	Accept,
		
	Reject,
	
	Abort,
	
	Upload
	
	;
}
