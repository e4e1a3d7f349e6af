package com.nortedor.barcode;

import com.nortedor.barcode.id.IDContainer;
import com.nortedor.barcode.id.PersonIDContainer;
import com.nortedor.barcode.id.VehicleIDContainer;
import com.nortedor.barcode.id.person.PersonID;
import com.nortedor.barcode.id.person.na.NADLIDScanner;
import com.nortedor.barcode.id.person.sa.DriverLicenseScanner;
import com.nortedor.barcode.id.person.sa.IDCardScanner;
import com.nortedor.barcode.id.vehicle.VehicleID;
import com.nortedor.barcode.id.vehicle.sa.VehicleDiscScanner;

/**
 * Person IDs take precedence: a vehicle disc is tried only when no person ID matched. The result
 * is null when nothing matched.
 */
public class IDScanner
{
	// Decode a ID card from the various barcodes
	public static IDContainer decode(String stringBarcode, byte[] pdf417)
	{
		// First try to decode the Pdf417
		PersonID personID = DriverLicenseScanner.decode(pdf417);
		
		// Each later reader runs only if the earlier ones returned null, so the first match wins.
		if (personID == null)
			// Now check if it's an SA-ID 88-barcode
			personID = IDCardScanner.decode(stringBarcode);
		if (personID == null)
			// Now check if it's a NADL code39
			personID = NADLIDScanner.decode(stringBarcode);
		VehicleID vehicleID = null;

		if (personID == null)
			vehicleID = VehicleDiscScanner.decode(stringBarcode);

		IDContainer container = null;
		
		if (personID != null)
			container = new PersonIDContainer(personID);
		else if (vehicleID != null)
			container = new VehicleIDContainer(vehicleID);
		
		return container;
	}
}
