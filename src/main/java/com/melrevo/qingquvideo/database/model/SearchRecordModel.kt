package com.melrevo.qingquvideo.database.model

/** One keyword of the local search history. */
class SearchRecordModel(val keyword: String)
