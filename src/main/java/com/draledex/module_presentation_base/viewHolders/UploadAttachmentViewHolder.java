/*
 * Shows one attachment row in a RecyclerView: its name, a preview or a generic type icon, a delete
 * icon for drafts and an upload progress bar. newInstance inflates the row and starts it on the
 * generic icon with an empty type label. setDocumentIcon then picks the preview by file extension:
 * a downsampled image for jpg/jpeg/png, a render of the first page for PDFs, a microphone for
 * WebM, and the type label for anything else. The progress methods quietly do nothing when the
 * layout has no progress bar.
 */
package com.draledex.module_presentation_base.viewHolders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.module_presentation_base.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UploadAttachmentViewHolder extends RecyclerView.ViewHolder
{
    private static final int PDF_BACKGROUND_COLOR = Color.WHITE;
    /**
     * Public view references are bound by id in the constructor; mContainer is the inflated root
     * itself.
     */
    public View mContainer;
    public TextView mTvDocumentName;
    public ImageView mIvDocument;
    public ImageView mIvDefaultDocument;
    public ImageView mIvDeleteIcon;
    private ProgressBar mProgressBar;
    private TextView mTvDefaultDocumentType;

    public UploadAttachmentViewHolder(View itemView)
    {
        super(itemView);

        this.mContainer = itemView;
        mIvDocument = itemView.findViewById(R.id.attached_document_icon);
        mTvDocumentName = itemView.findViewById(R.id.tv_attached_document_name);
        mIvDeleteIcon = itemView.findViewById(R.id.iv_delete_attached_document);
        mProgressBar = itemView.findViewById(R.id.attached_document_progressBar);
        mTvDefaultDocumentType = itemView.findViewById(R.id.tv_attached_document_type);
        mIvDefaultDocument = itemView.findViewById(R.id.attached_default_document_icon);
    }

    public static UploadAttachmentViewHolder newInstance(LayoutInflater inflater, String documentName)
    {
        // Inflating with a null parent means the XML root's layout parameters are not applied
        // until RecyclerView assigns its own.
        UploadAttachmentViewHolder viewHolder = new UploadAttachmentViewHolder(inflater.inflate(R.layout.attached_document, null));
        viewHolder.mTvDefaultDocumentType.setText("");
        viewHolder.ShowDefaultImageViewIcon(true);
        viewHolder.mIvDocument.setClipToOutline(true);
        viewHolder.mTvDocumentName.setText(documentName);

        return viewHolder;
    }

    public void setDocumentIcon(String filePath, boolean isDraft)
    {
        // The path must contain a '.'; otherwise lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException. For example "/a/Scan.PDF" gives ".PDF", then "PDF",
        // then "pdf".
        String fileExt = filePath.substring(filePath.lastIndexOf('.')).replace(".", "").toLowerCase();

        switch(fileExt)
        {
            case "jpg":
            case "jpeg":
            case "png":

                // Decodes near a 450x450 target instead of full size, to keep the row's memory
                // small.
                Bitmap bitmap = decodeSampledBitmapFromFile(filePath, 450, 450);

                if (bitmap != null)
                {
                    mIvDocument.setImageBitmap(bitmap);
                    ShowDefaultImageViewIcon(false);
                }
                else
                {
                    // A file that cannot be decoded falls back to the generic icon labelled with
                    // its extension.
                    mTvDefaultDocumentType.setText(fileExt);
                    mIvDefaultDocument.setImageResource(R.drawable.ic_file_attachments);
                    ShowDefaultImageViewIcon(true);
                }

                break;

            case "pdf":

                Bitmap cover = getPdfCoverBitmap(filePath, PDF_BACKGROUND_COLOR, 450, 450);

                if (cover != null)
                {
                    mIvDocument.setImageBitmap(cover);
                    ShowDefaultImageViewIcon(false);
                }
                else
                {
                    mTvDefaultDocumentType.setText(fileExt);
                    mIvDefaultDocument.setImageResource(R.drawable.ic_file_attachments);
                    ShowDefaultImageViewIcon(true);
                }

                break;

            case "webm":

                // The type label is not touched here, so it keeps whatever text it held before
                // (empty after newInstance).
                mIvDefaultDocument.setImageResource(R.drawable.ic_attach_microphone);
                ShowDefaultImageViewIcon(true);
                break;

            default:
                mTvDefaultDocumentType.setText(fileExt);
                mIvDefaultDocument.setImageResource(R.drawable.ic_file_attachments);
                ShowDefaultImageViewIcon(true);
                break;
        }

        // Only drafts show the delete control; GONE also frees its space in the row.
        if(isDraft)
        {
            mIvDeleteIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            mIvDeleteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps exactly one of the two image views visible: the generic icon or the real preview.
     */
    private void ShowDefaultImageViewIcon(boolean show)
    {
        if(show)
        {
            mIvDefaultDocument.setVisibility(View.VISIBLE);
            mIvDocument.setVisibility(View.GONE);
        }
        else
        {
            mIvDefaultDocument.setVisibility(View.GONE);
            mIvDocument.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns bitmap of page 1 of pdf file
     * @param filePath
     * @return Bitmap of given size for given filePath - null if the file cannot be opened or has no page
     */
    private Bitmap getPdfCoverBitmap(String filePath, int backgroundColor, int reqWidth, int reqHeight)
    {
        PdfRenderer renderer = null;
        ParcelFileDescriptor descriptor = null;

        try
        {
            // On success PdfRenderer takes ownership of the descriptor and closes it when the
            // renderer is closed; on failure the descriptor is closed by hand below.
            descriptor = getSeekableFileDescriptor(filePath);
            renderer = new PdfRenderer(descriptor);
        }
        catch (IOException | SecurityException e)
        {
            e.printStackTrace();

            if (null != descriptor)
            {
                try
                {
                    descriptor.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }

        // A file that failed to open, or a PDF with zero pages, returns null so the caller shows
        // the generic icon.
        if (null == renderer || renderer.getPageCount() <= 0)
        {
            if (null != renderer)
                renderer.close();
            return null;
        }

        Bitmap bmp;

        // Render the first page onto a bitmap of the requested size
        try (PdfRenderer.Page page = renderer.openPage(0))
        {
            // The bitmap is always reqWidth by reqHeight; with a null clip and transform the page
            // is scaled to fill it, so its aspect ratio is not kept.
            bmp = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmp);
            // The white fill shows through wherever the rendered page leaves pixels transparent.
            canvas.drawColor(backgroundColor);
            canvas.drawBitmap(bmp, 0, 0, null);
            page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
        }
        finally
        {
            // Closing in finally releases the renderer and its descriptor even if rendering
            // throws.
            renderer.close();
        }

        return bmp;
    }

    /**
     * Returns ParcelFileDescriptor of file
     * @param filePath
     * @return ParcelFileDescriptor
     * @throws FileNotFoundException
     */
    private ParcelFileDescriptor getSeekableFileDescriptor(String filePath) throws FileNotFoundException
    {
        return ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * @param show
     * Determines if the progress bar is shown or hidden
     */
    public void showProgressBar(boolean show)
    {
        // The bar is looked up by id and may be absent from the layout, so every progress method
        // checks for null first.
        if (null == mProgressBar)
            return;

        if (show)
        {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * @param progress
     * <p>
     * Updates the progress bar value to the given one
     */
    public void updateProgressBar(int progress)
    {
        if (null == mProgressBar)
            return;

        // An update shows the bar even if showProgressBar(false) hid it earlier.
        if (View.VISIBLE != mProgressBar.getVisibility())
        {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // Switch to determinate mode to display the actual progress value.
        mProgressBar.setIndeterminate(false);

        // Port progress value to the progress bar.
        mProgressBar.setProgress(progress);
    }

    public void setProgressBarIndeterminate(boolean isIndeterminate)
    {
        if (null == mProgressBar)
            return;

        // Indeterminate mode ignores the progress value until updateProgressBar switches it back.
        mProgressBar.setIndeterminate(isIndeterminate);
    }

    /**
     * Decodes the image at the given path, downsampled towards the requested width and height.
     *
     * @param filePath The file path of the image
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     *
     * @return The decoded bitmap, or null if the image could not be decoded
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the dimensions; an unreadable file sets outWidth and outHeight to -1, so the
        // sample size stays 1 and the second decode returns null.
        BitmapFactory.decodeFile(filePath, options);

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        int inSampleSize = 1;

        // For a 4000x3000 image with a 450x450 target: height gives round(6.67) = 7; the width
        // 4000/7 = 571 is still above 450, so the factor becomes round(8.89) = 9.
        if (height > reqHeight)
        {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }

        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth)
        {
            // The width-based factor replaces the height-based one instead of combining with it.
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The decoder rounds this value down to a power of two, so 9 decodes at 1/8, giving
        // 500x375 in the example above.
        options.inSampleSize = inSampleSize;

        return BitmapFactory.decodeFile(filePath, options);
    }
}
