// Stand-in for Samsung Knox SDK's android.app.enterprise.AppControlInfo (vendor SDK, not served): one
// administrator's package list in an ApplicationPolicy.
package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

public class AppControlInfo {
    public List<String> entries = new ArrayList<>();
}
