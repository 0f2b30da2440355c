package com.solnotor.lorlalia.v2.features.home.fendavia.data

import module.BaseModule

/** The home screen's facility area that hosts the facility fragments. */
interface FendaViaInterface : BaseModule
