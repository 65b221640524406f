/*
 * Holds the main screen's observable state across configuration changes: a result code that
 * MainActivity watches to send the user to login, the activation code taken from the picker, and
 * the VIP expiry returned by activation.
 */
package com.velrimex.effects.ui.amain;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MainViewModel extends ViewModel {
    private MutableLiveData<Integer> result = new MutableLiveData<>();
    private MutableLiveData<String> activeCode = new MutableLiveData<>();
    private MutableLiveData<Long> vipExpireTime = new MutableLiveData<>();

    /**
     * Observers of the code and the expiry get empty and 0 at once, while result stays unset until
     * setResult.
     */
    public MainViewModel() {
        activeCode.setValue("");
        vipExpireTime.setValue(0L);
    }

    public LiveData<Integer> getResult() {
        return result;
    }

    public MutableLiveData<Long> getVipExpireTime() {
        return vipExpireTime;
    }

    public void setResult(Integer integer) {
        result.setValue(integer);
    }

    public void setActiveCode(String code) {
        activeCode.setValue(code);
    }
    public void setVipExpireTime(Long time) {
        vipExpireTime.setValue(time);
    }
}
