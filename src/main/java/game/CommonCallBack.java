package game;

/**
 * Outcome of a platform call that the page waits for, such as a share.
 */
public interface CommonCallBack {
    void onSuccess(Number data);

    void onFail(Number data);
}
