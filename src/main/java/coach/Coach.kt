package coach

/** A coach who follows the user, at one of the user's facilities. */
class Coach(val id: String = "", val name: String = "", val facilityId: String = "", val imageUrl: String? = null)
