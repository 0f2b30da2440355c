package model

import java.util.Date

/** A day of the class calendar and how many events it holds. */
class CalendarDay(val date: Date, val eventCount: Int)
