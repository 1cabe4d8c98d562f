package com.renletro.reader;

/**
 * The periodic server-list refresh of {@link ReaderManagerService} (its spans MAX_CHECK_SERVER_SPAN and
 * MAX_UPDATE_LIST_SPAN). The service only declares the field; its start() makes none, so this holds nothing.
 */
final class Scheduler {
}
