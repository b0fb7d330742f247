/*
 * Top-level compile-time constants shared across the app: integer request codes prefixed RC_ and
 * string keys for extras, actions and events. Because each is a const val, its value is inlined at
 * every place it is used.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker

/**
 * Each RC_ code here is a different integer from 100 to 110, so a new code should avoid these
 * values to stay distinguishable.
 */
const val RC_READ_WRITE = 100
const val RC_AUDIO_TRIM = 104

const val RC_SELECT_AUDIO = 102
const val RC_READ_WRITE_RECORD_MIC = 110

/**
 * Keys match by string value, not by constant name, so sender and reader must share the same
 * constant.
 */
const val EXTRA_AUDIO_CUTTER = "extra_audio_cutter"
const val EXTRA_AUDIO_STUDIO = "extra_audio_studio"
const val EXTRA_MEDIA = "extra_media"
const val EXTRA_AUDIO_URI = "audio_uri"

const val RC_TRIM = 101

const val CURRENT_POSITION = "current_position"

const val SERVICE_REQUEST_ID = 1

const val SELECTED_AUDIO = "action_audio"

const val VIDEO_CREATED = "video_created"
const val VIDEO_CREATE_FAILED = "video_created_failed"
const val RC_READ_WRITE_CREATE_VIDEO = 109
const val RC_READ_WRITE_RECORD = 108
const val EXTRA_RECORD_AUDIO = "extra_record_audio"
const val AUDIO_CREATED = "audio_created"

const val ACTION_CANCEL_MERGING = "action_merge_video"

const val CREATE_PICTURES_VIDEO = "create_picture_from_video"

/**
 * String keys are case-sensitive, so this capitalized value differs from a lowercase "duration".
 */
const val EXTRA_DURATION = "Duration"

const val START_APPLICATION = "Start_Application"

const val LIST_STATUS = "list_status"

const val LIST_VIDEO = "list_video"

const val EXTRA_EXTRACT_AUDIO = "extract_audio"

const val AUDIO_EXTRACT_FAILED = "audio_extract_failed"

const val ACTION_CREATE_VIDEO = "action_create_video"

const val EVENT_MERGE_VIDEO = "Merge_video"

const val EXTRA_VIDEO_PATH = "Video_path"

const val EVENT_EXTRACT_AUDIO = "event_extract_audio"

const val RC_READ_WRITE_EXTRACT_AUDIO = 103

const val RC_READ_WRITE_MEDIA_SELECT_MERGE = 107;

const val RC_READ_WRITE_MY_STUDIO = 105

const val RC_READ_WRITE_MEDIA_SELECT = 106;
