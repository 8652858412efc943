package com.ls.dailysteals.core.rest.resource.cart;

import android.net.Uri;

import com.ls.dailysteals.core.rest.resource.deal.DealDetailsV1;
import com.ls.dailysteals.core.rest.resource.element.Image;
import com.ls.dailysteals.core.rest.resource.element.Option;

public class ShoppingCartItem {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ls.dailysteals" + "/cart");
    
    private int quantity;
    private DealDetailsV1 product;
    private Option option;

    public DealDetailsV1 getProduct() {
        return product;
    }

    public void setProduct(final DealDetailsV1 product) {
        // The option is copied from the product at this point, so product must not be null and
        // later option changes on the product are not seen here.
        this.product = product;
        this.option = product.getOption();
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }
    
    public Option getOption(){
        return option;
    }

    /**
     * Returns the icon preview of the first non-main image.
     * Falls back to the icon of the last main image preceding it,
     * or to an empty icon preview.
     */
    public Image.Preview getImagePreview(){      
        Image lastMainImage = null;
        Image.Preview preview = null;
        // Main images before the first non-main one are remembered in lastMainImage, so the
        // fallback is the last of them. If every image is main, lastMainImage is the last image
        // overall.
        for( Image image: product.getImages() ){
            if( !image.isMain() ){
                preview = image.getPreview(Image.PreviewType.icon);
                break;
            }
            lastMainImage = image;
        }
        if( preview == null ){
            if( lastMainImage != null ){
                // Builds a new preview from the source, so the fallback icon preview of the main
                // image must exist or this throws.
                preview = new Image.Preview(Image.PreviewType.icon, lastMainImage.getPreview(Image.PreviewType.icon).getSrc() );
            }else{
                preview = new Image.Preview(Image.PreviewType.icon, "");
            }
        }
        
        return preview;
    }
}
