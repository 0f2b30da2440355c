package permissions

import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PermissionInfo

/** The user has no access, but a product with credits could be used for it. */
fun PermissionInfo.isUpsellingRequired(): Boolean = upsellingRequired == true
