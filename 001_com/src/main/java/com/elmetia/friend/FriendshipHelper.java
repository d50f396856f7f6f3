/*
 * Wraps the friend-list and add-friend network calls and turns their replies into listener
 * callbacks. getFriends converts each returned entry into a KTUser list. addFriends joins the ids
 * into one comma-separated string and reports a failure when the server says zero friends were
 * added. When friendship is disabled and a listener is given, addFriends fails at once without a
 * request. Both flush analytics right after queuing the request, before any reply arrives.
 */
package com.elmetia.friend;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.analytics.Analytics;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreSettings;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.model.AddFriendsResponse;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;
import com.elmetia.open.KTFriendship;
import com.elmetia.open.KTUser;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;

import java.util.ArrayList;

public class FriendshipHelper {

    public static  void getFriends(final KTFriendship.OnGetFriendsListener listener) {
        ContactApi.getFriends(new KTNetRequestListener()
        {

            @Override
            public void onNetRequestComplete(
                    KTNetRequest request,
                    boolean success,
                    Object result,
                    Object error)
            {
                if (success) {
                    ContactsResponse response = (ContactsResponse) result;
                    ArrayList<KTUser> list = new ArrayList<KTUser>();
                    // Each entry is cast to UserModel to reach toKTUser, so the list must hold
                    // only UserModel instances.
                    for (UserInfo friend : response.getList()) {
                        KTUser user = ((UserModel) friend).toKTUser();
                        list.add(user);
                    }

                    // The count passed is the converted list's size, so it always matches the
                    // list.
                    listener.onGetFriendsResult(success, list, list.size(), null);
                } else {
                    KTError e = (KTError) error;
                    listener.onGetFriendsResult(success, null, 0, e);
                }
            }
        });

        // Runs synchronously after the request is queued, not inside the callback.
        Analytics.flush(AppContext.getContext());
    }


    public static void addFriends(ArrayList<String> userIds, final KTFriendship.OnAddFriendsListener listener) {
        if ( !CoreSettings.friendshipEnabled && listener != null )
        {
            listener.onAddFriendResult(false, 0, AppUtils.getDefaultError());
        }
        else
        {
            // Builds "a,b" from ["a","b"]: each id gets a trailing comma ("a,b,"), then the last
            // comma is cut; an empty list leaves "".
            String ids = "";
            for (String id : userIds) {
                ids += id + ",";
            }
            if (ids.length() > 0) {
                ids = ids.substring(0, ids.length() - 1);
            }
            ContactApi.requestFriendship(ids, new KTNetRequestListener()
            {
                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error)
                {
                    AddFriendsResponse response = (AddFriendsResponse) result;

                    // A successful reply that added zero friends still goes down the failure path.
                    if ( !success || (response.count==0) )
                    {
                        KTError e = (KTError) error;
                        // An error is created only when the server gave none but the response
                        // reports zero added.
                        if ( (e==null) && (response!=null) && (response.count==0) )
                        {
                            e = new KTError(0, AppContext.getContext().getResources().getString(ResourceIds.StringRes.addFriendFailed));
                        }
                        // The count falls back to 0 when there is no response.
                        listener.onAddFriendResult(false, response!=null?response.count:0, e);
                    }
                    else
                    {
                        listener.onAddFriendResult(success, response.count, null);
                    }
                }
            });

            Analytics.flush(AppContext.getContext());
        }
    }

}
