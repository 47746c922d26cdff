/*
 * An application subclass that inherits everything from BaseApplication and adds no members.
 */
package com.symelio.xyonline;

import com.symelio.babyschool.BaseApplication;

public class XYOnlineApplication extends BaseApplication {

}
