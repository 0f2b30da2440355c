package model

import java.util.Date

/** One day of the booking calendar (its start). */
class Day(val date: Date)
