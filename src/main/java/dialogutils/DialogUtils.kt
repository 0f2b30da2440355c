package dialogutils

import session.SessionDialog

/** Ties the session dialog to a facility. */
fun setFacilityId(dialog: SessionDialog, facilityId: String) {
    dialog.facilityId = facilityId
}
