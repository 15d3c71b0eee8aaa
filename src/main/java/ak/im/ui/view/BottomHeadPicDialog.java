package ak.im.ui.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.IBaseActivityDelegate;
import ak.im.utils.AttachmentDownloader;
import ak.im.utils.ChatUtils;

/**
 * The avatar source picker at the bottom of the screen: the camera (request 4, the shot is
 * written to AttachmentDownloader.getShotAvatarTempImageName) or the gallery (request 3, the
 * picked image comes back as the result's data). The request is made for the page the user is
 * on, so its onActivityResult gets the answer.
 */
public class BottomHeadPicDialog extends DialogFragment {
    public static final int REQUEST_PICK_IMAGE = 3;
    public static final int REQUEST_TAKE_PHOTO = 4;

    public static class Builder {
        public BottomHeadPicDialog build() {
            return new BottomHeadPicDialog();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        addChoice(root, "拍照", this::takePhoto);
        addChoice(root, "从相册选择", this::pickImage);
        addChoice(root, "取消", this::dismiss);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private void addChoice(LinearLayout root, String text, Runnable action) {
        Button button = new Button(requireContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setOnClickListener(v -> action.run());
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(requireActivity(), currentPage(), intent, REQUEST_PICK_IMAGE);
        dismiss();
    }

    private void takePhoto() {
        FragmentActivity activity = requireActivity();
        Fragment page = currentPage();
        ((IBaseActivityDelegate) activity).getIBaseActivity().getRxPermissions()
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (!granted) {
                        return;
                    }
                    File shot = new File(AttachmentDownloader.getShotAvatarTempImageName(
                            AppConfigManager.getInstance().getUsername()));
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, ChatUtils.getUriByFileProvider(activity, shot));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    start(activity, page, intent, REQUEST_TAKE_PHOTO);
                });
        dismiss();
    }

    private static void start(FragmentActivity activity, Fragment page, Intent intent, int requestCode) {
        if (page != null) {
            page.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The resumed fragment the user sees, other than this dialog.
     */
    private Fragment currentPage() {
        for (Fragment f : getParentFragmentManager().getFragments()) {
            if (f != this && !(f instanceof DialogFragment) && f.isResumed() && f.getUserVisibleHint()) {
                return f;
            }
        }
        return null;
    }
}
