/*
 * Models one damage report on a vehicle: a damage type code, an area code, a comment, references
 * to an attached image (server file id, remote URLs, local path), the vehicle id and a creation
 * time. Static arrays hold the allowed type and area codes, and split the areas into groups by
 * vehicle side. getVehiclePartFromArea maps an area to its side, and
 * sortedDamageAreasForVehiclePart puts that side's areas first. The same codes are used as string
 * resource names for display text. needsUpload and hasLocalImage derive the image state from
 * fileId and localFilePath.
 */
package com.glide.io.models.booking;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.utils.StringUtils;
import com.glide.io.utils.converter.StringFromDateHourMinuteConverter;
import com.google.android.gms.common.util.ArrayUtils;

import java.util.Date;
import java.util.Objects;

import org.joda.time.DateTime;

@JsonObject
public class FeedbackReport
{
    @JsonField
    public String type;
    @JsonField
    public String id;
    @JsonField
    public String fileId;
    @JsonField
    public String fileUrl;
    @JsonField
    public String comment;
    @JsonField
    public String area;
    @JsonField(typeConverter = StringFromDateHourMinuteConverter.class)
    public DateTime createdDate;
    @JsonField
    public String vehicleId;

    @JsonField
    public long localId;
    @JsonField
    public String localFilePath;
    @JsonField
    public String fileThumbnailUrl;

    /**
     * New reports get localId from the current epoch milliseconds and createdDate set to now; JSON
     * parsing replaces both when the input has them. Two reports built in the same millisecond
     * share a localId.
     */
    public FeedbackReport()
    {
        this.localId = new Date().getTime();
        this.createdDate = new DateTime();
    }

    /**
     * These codes are also looked up as string resource names by getDamageTypeTranslated.
     */
    public static String[] ALL_DAMAGE_TYPES = new String[]{
            "CRACKED_MIRROR_OR_WINDOW", "MISSING_ELEMENT", "DENT", "SCRAPE_ABRASION", "CHIPPED_PAINT",
            "SCRATCH_LESS_THAN_2_CM", "SCRATCH_MORE_THAN_2_CM", "OTHER"
    };

    /**
     * There are 20 codes. The five group arrays below hold 1 + 5 + 1 + 5 + 8 = 20, the same set,
     * so each sorted order is a full reordering of this list.
     */
    public static String[] ALL_DAMAGE_AREAS = new String[]{
            "FRONT_RIGHT_FENDER", "FRONT_LEFT_FENDER", "REAR_RIGHT_FENDER", "REAR_LEFT_FENDER", "RIGHT_SIDE_SKIRT",
            "LEFT_SIDE_SKIRT", "INTERIOR", "RIM", "WINDSHIELD", "FRONT_BUMPER", "REAR_BUMPER", "LIGHTS", "TIRE",
            "FRONT_RIGHT_DOOR", "FRONT_LEFT_DOOR", "REAR_RIGHT_DOOR", "REAR_LEFT_DOOR", "REARVIEW_MIRROR", "ROOF", "OTHER"
    };

    public static String[] FRONT_DAMAGE_AREAS = new String[]{
            "FRONT_BUMPER"
    };
    public static String[] RIGHT_DAMAGE_AREAS = new String[]{
            "FRONT_RIGHT_FENDER", "REAR_RIGHT_FENDER", "RIGHT_SIDE_SKIRT", "FRONT_RIGHT_DOOR", "REAR_RIGHT_DOOR"
    };
    public static String[] BACK_DAMAGE_AREAS = new String[]{
            "REAR_BUMPER"
    };
    public static String[] LEFT_DAMAGE_AREAS = new String[]{
            "FRONT_LEFT_FENDER", "REAR_LEFT_FENDER", "LEFT_SIDE_SKIRT", "FRONT_LEFT_DOOR", "REAR_LEFT_DOOR"
    };
    public static String[] OTHER_DAMAGE_AREAS = new String[]{
            "INTERIOR", "RIM", "WINDSHIELD", "LIGHTS", "TIRE", "REARVIEW_MIRROR", "ROOF", "OTHER"
    };

    // Lists the areas of the given part first, followed by the remaining areas.
    public static String[] sortedDamageAreasForVehiclePart(VehiclePart vehiclePart)
    {
        // ALL_DAMAGE_AREAS is the result for any part the switch does not name. Each named case
        // builds a new array with ArrayUtils.concat.
        String[] values = ALL_DAMAGE_AREAS;
        // Switching on a null enum throws NullPointerException, so vehiclePart must be non-null.
        switch (vehiclePart)
        {
            case FRONT:
                values = ArrayUtils.concat(FRONT_DAMAGE_AREAS, RIGHT_DAMAGE_AREAS,
                        BACK_DAMAGE_AREAS, LEFT_DAMAGE_AREAS, OTHER_DAMAGE_AREAS);
                break;
            case BACK:
                values = ArrayUtils.concat(BACK_DAMAGE_AREAS, FRONT_DAMAGE_AREAS, RIGHT_DAMAGE_AREAS,
                        LEFT_DAMAGE_AREAS, OTHER_DAMAGE_AREAS);
                break;
            // For example, LEFT gives the five left areas, then FRONT_BUMPER, the five right
            // areas, REAR_BUMPER, and finally the eight other areas.
            case LEFT:
                values = ArrayUtils.concat(LEFT_DAMAGE_AREAS, FRONT_DAMAGE_AREAS, RIGHT_DAMAGE_AREAS,
                        BACK_DAMAGE_AREAS, OTHER_DAMAGE_AREAS);
                break;
            case RIGHT:
                values = ArrayUtils.concat(RIGHT_DAMAGE_AREAS, FRONT_DAMAGE_AREAS, BACK_DAMAGE_AREAS,
                        LEFT_DAMAGE_AREAS, OTHER_DAMAGE_AREAS);
                break;
            case OTHER:
                values = ArrayUtils.concat(OTHER_DAMAGE_AREAS, FRONT_DAMAGE_AREAS, RIGHT_DAMAGE_AREAS,
                        BACK_DAMAGE_AREAS, LEFT_DAMAGE_AREAS);
                break;
        }
        return values;
    }

    public String getArea()
    {
        return area;
    }


    public void setArea(String part)
    {
        this.area = part;
    }

    public long getLocalId()
    {
        return localId;
    }

    public void setLocalId(long localId)
    {
        this.localId = localId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getDamageTypeTranslated(Context context)
    {
        // The stored code itself is the resource name that is looked up.
        return StringUtils.getStringResourceByName(context, type);
    }

    public String getDamageAreaTranslated(Context context)
    {
        return StringUtils.getStringResourceByName(context, area);
    }

    public static VehiclePart getVehiclePartFromArea(String area)
    {
        // A switch on a null String throws, so null is mapped to "", which reaches default and
        // gives OTHER. Any code not listed here, including ones from OTHER_DAMAGE_AREAS, also
        // gives OTHER. These cases mirror the group arrays above and must change together with
        // them.
        switch (area == null ? "" : area)
        {
            case "FRONT_BUMPER":
                return VehiclePart.FRONT;
            case "REAR_BUMPER":
                return VehiclePart.BACK;
            case "FRONT_RIGHT_FENDER":
            case "REAR_RIGHT_FENDER":
            case "RIGHT_SIDE_SKIRT":
            case "FRONT_RIGHT_DOOR":
            case "REAR_RIGHT_DOOR":
                return VehiclePart.RIGHT;
            case "FRONT_LEFT_FENDER":
            case "REAR_LEFT_FENDER":
            case "LEFT_SIDE_SKIRT":
            case "FRONT_LEFT_DOOR":
            case "REAR_LEFT_DOOR":
                return VehiclePart.LEFT;
            default:
                return VehiclePart.OTHER;
        }
    }

    public VehiclePart getVehiclePart()
    {
        return getVehiclePartFromArea(this.area);
    }

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public DateTime getCreatedDate()
    {
        return createdDate;
    }

    public void setCreatedDate(DateTime createdDate)
    {
        this.createdDate = createdDate;
    }

    public String getVehicleId()
    {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId)
    {
        this.vehicleId = vehicleId;
    }

    public String getFileUrl()
    {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl)
    {
        this.fileUrl = fileUrl;
    }

    public String getLocalFilePath()
    {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath)
    {
        this.localFilePath = localFilePath;
    }

    public String getFileThumbnailUrl()
    {
        return fileThumbnailUrl;
    }

    public void setFileThumbnailUrl(String fileThumbnailUrl)
    {
        this.fileThumbnailUrl = fileThumbnailUrl;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public boolean needsUpload()
    {
        // The result is true only when no server file id exists and a local path is set. For
        // example, fileId "f1" gives false; fileId null with path "" gives false; fileId null with
        // path "/img.jpg" gives true. An empty but non-null fileId counts as uploaded.
        boolean result = true;
        if (fileId != null)
        {
            result = false;
        }
        else
        {
            if (TextUtils.isEmpty(localFilePath))
            {
                result = false;
            }
        }
        return result;
    }

    public boolean hasLocalImage()
    {
        return !TextUtils.isEmpty(localFilePath);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if ((o == null) || (FeedbackReport.class != o.getClass()))
        {
            return false;
        }
        FeedbackReport that = (FeedbackReport) o;
        // Nine fields are compared; id and localId are left out, so reports that differ only in
        // those are equal. hashCode below uses the same nine fields and must stay in step with
        // this list.
        return !(!Objects.equals(comment, that.comment) ||
                !Objects.equals(fileId, that.fileId) ||
                !Objects.equals(type, that.type) ||
                !Objects.equals(area, that.area) ||
                !Objects.equals(createdDate, that.createdDate) ||
                !Objects.equals(vehicleId, that.vehicleId) ||
                !Objects.equals(localFilePath, that.localFilePath) ||
                !Objects.equals(fileThumbnailUrl, that.fileThumbnailUrl) ||
                !Objects.equals(fileUrl, that.fileUrl));
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(comment, fileId, type, area, createdDate, vehicleId, localFilePath, fileThumbnailUrl, fileUrl);
    }

    @Override
    @NonNull
    public String toString()
    {
        return new StringBuilder("FeedbackReport{")
                .append("id='")
                .append(id)
                .append("comment='")
                .append(comment)
                .append(", picture=")
                .append(fileId)
                .append(", type=")
                .append(type)
                .append(", area=")
                .append(area)
                .append(", createdDate=")
                .append(createdDate)
                .append(", vehicleId=")
                .append(vehicleId)
                .append(", localFilePath=")
                .append(localFilePath)
                .append(", fileThumbnailUrl=")
                .append(fileThumbnailUrl)
                .append(", fileUrl=")
                .append(fileUrl)
                .append('}')
                .toString();
    }


}
