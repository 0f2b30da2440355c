package entity

/** A heart-rate value of a live session, as the meeting storage keeps it. */
typealias HrValue = heartrate.HeartRatePoint
