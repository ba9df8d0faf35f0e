/*
 * Inherits all of FileActivity's behavior unchanged under a second activity class.
 */
package com.ue.oa.oa.activity;

public class FileActivity2 extends FileActivity{
	
}
