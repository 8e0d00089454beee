/*
 * Lists the publish stages in the order in which they are reached.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

/**
 * Progress of publishing a micro chat (or a finance form with pictures), posted on the Otto bus:
 * pictures uploading, form submitting, done.
 */
public enum MicroSubmitStatus {
	UPLOAD, SUBMIT, SUCCESS
}
