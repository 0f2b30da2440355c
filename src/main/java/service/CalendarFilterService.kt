package service

/** The remote side of the class-calendar filters: filters are kept on the device only, so it makes no calls. */
class CalendarFilterService
