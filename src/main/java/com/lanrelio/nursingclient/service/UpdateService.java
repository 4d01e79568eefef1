package com.lanrelio.nursingclient.service;

/**
 * The silent update: the same download as UpdateVersionService, started without asking when the
 * server marks the version as one to push.
 */
public class UpdateService extends UpdateVersionService {
}
