/*
 * Keeps one undo and redo history of image Uris for the whole process, using a lazily created
 * singleton that holds two stacks. apply records a new current Uri, pushes the one it replaces
 * onto the undo stack and empties the redo stack. undo and redo move the current Uri between the
 * two stacks. Each change that alters the history calls the one registered listener, so buttons
 * can refresh from undoAvailable and redoAvailable.
 */
package pro.mitaza.acam.common;

import android.net.Uri;

import java.util.Stack;

public final class StepManager {

    public interface StepCountChangedListener {
        void onStepCountChanged();
    }

    private static StepManager instance;

    private boolean isNewPhotoOpened = true;

    private final Stack<Uri> leftArrowStack;
    private final Stack<Uri> rightArrowStack;

    private Uri mPreviousImageUri;
    private Uri mCurrentImageUri;

    private StepCountChangedListener mListener;

    private StepManager() {
        leftArrowStack = new Stack<>();
        rightArrowStack = new Stack<>();
    }

    public static StepManager getInstance() {
        if (instance == null) {
            instance = new StepManager();
        }
        return instance;
    }

    public Uri getCurrentImageUri() {
        return mCurrentImageUri;
    }

    public void apply(Uri imageUri) {
        // The previous Uri moves forward only when a current one exists. Trace: apply(A) then
        // apply(B) leaves previous A and current B.
        if (mCurrentImageUri != null & (mPreviousImageUri != mCurrentImageUri)) {
            mPreviousImageUri = mCurrentImageUri;
        }

        mCurrentImageUri = imageUri;

        // The first apply after a new photo opens starts the history without an undo step. After
        // that, each apply pushes the replaced Uri, so apply(A), apply(B), apply(C) leaves B and A
        // on the undo stack.
        if (isNewPhotoOpened) {
            isNewPhotoOpened = false;
        } else {
            leftArrowStack.push(mPreviousImageUri);
        }

        // A new edit makes any undone steps unreachable, so redo is emptied.
        rightArrowStack.clear();
        notifyListener();
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onStepCountChanged();
        }
    }

    public boolean undo() {
        if (leftArrowStack.empty()) {
            return false;
        }
        // The current Uri goes onto redo before it is replaced, so redo can return to it.
        rightArrowStack.push(mCurrentImageUri);
        mCurrentImageUri = leftArrowStack.pop();
        notifyListener();
        return true;
    }

    public boolean redo() {
        if (rightArrowStack.empty()) {
            return false;
        }
        leftArrowStack.push(mCurrentImageUri);
        mCurrentImageUri = rightArrowStack.pop();
        notifyListener();
        return true;
    }

    public void clearHistory() {
        // With both stacks empty, this returns early, keeping the current Uri and sending no
        // notification.
        if (leftArrowStack.isEmpty() && rightArrowStack.isEmpty()) {
            return;
        }
        leftArrowStack.clear();
        rightArrowStack.clear();
        mCurrentImageUri = null;
        notifyListener();
    }

    public boolean undoAvailable() {
        return !leftArrowStack.empty();
    }

    public boolean redoAvailable() {
        return !rightArrowStack.empty();
    }

    public void setListener(StepCountChangedListener pListener) {
        mListener = pListener;
    }

    public void setNewPhotoOpened(boolean newPhotoOpened) {
        this.isNewPhotoOpened = newPhotoOpened;
    }
}
