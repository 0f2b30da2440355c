package directory

/** A facility of the user's chain. */
class ChainFacility(val id: String = "", val name: String = "")
