// Stand-in for the Umeng update SDK's update description: the stand-in service never finds an update, so none is ever made.
package com.umeng.update;

public class UpdateResponse {
}
