/*
 * Holds one mapped area record as plain getters and setters and exposes it to the Maps clustering
 * library as a ClusterItem. The only derived value is the marker position. getPosition parses the
 * JSON in vitri into LatLong points with Gson, turns them into LatLng values and hands them to
 * getPolygonCenterPoint, which returns the centre of their bounding box. Nothing is cached, so the
 * JSON is parsed again on every call and a change made through setVitri takes effect at once.
 * Title and snippet are both null.
 */
package vn.velmeza.agrivinhlong3.object;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.ClusterItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Area implements ClusterItem {
    private String id;
    private String loaicay;
    private String giaycn;
    private long ngaytao;
    private long ngaycn;
    private long ngayhethan;
    private long ngayth;
    private long ngaygieo;
    private float sanluong;
    private float nangsuat;
    private float sanluongdk;
    private float nangsuatdk;
    private float dientich;
    /**
     * JSON array text whose elements Gson maps onto LatLong objects; getPosition reads it and
     * needs at least one point in it to produce a position.
     */
    private String vitri;
    private int loaicaytrong;
    private String idloaicay;
    private String idgiaycn;
    private String user;
    private String iduser;
    /**
     * Stored only as given; nothing in this class computes or reads it.
     */
    private double distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoaicay() {
        return loaicay;
    }

    public void setLoaicay(String loaicay) {
        this.loaicay = loaicay;
    }

    public String getGiaycn() {
        return giaycn;
    }

    public long getNgaytao() {
        return ngaytao;
    }

    public void setNgaytao(long ngaytao) {
        this.ngaytao = ngaytao;
    }

    public void setGiaycn(String giaycn) {
        this.giaycn = giaycn;
    }

    public long getNgaycn() {
        return ngaycn;
    }

    public void setNgaycn(long ngaycn) {
        this.ngaycn = ngaycn;
    }

    public long getNgayhethan() {
        return ngayhethan;
    }

    public void setNgayhethan(long ngayhethan) {
        this.ngayhethan = ngayhethan;
    }

    public float getDientich() {
        return dientich;
    }

    public void setDientich(float dientich) {
        this.dientich = dientich;
    }

    public long getNgaygieo() {
        return ngaygieo;
    }

    public void setNgaygieo(long ngaygieo) {
        this.ngaygieo = ngaygieo;
    }

    public long getNgayth() {
        return ngayth;
    }

    public void setNgayth(long ngayth) {
        this.ngayth = ngayth;
    }

    public float getNangsuatdk() {
        return nangsuatdk;
    }

    public void setNangsuatdk(float nangsuatdk) {
        this.nangsuatdk = nangsuatdk;
    }

    public float getSanluongdk() {
        return sanluongdk;
    }

    public void setSanluongdk(float sanluongdk) {
        this.sanluongdk = sanluongdk;
    }

    public float getNangsuat() {
        return nangsuat;
    }

    public void setNangsuat(float nangsuat) {
        this.nangsuat = nangsuat;
    }

    public float getSanluong() {
        return sanluong;
    }

    public void setSanluong(float sanluong) {
        this.sanluong = sanluong;
    }

    public String getVitri() {
        return vitri;
    }

    public void setVitri(String vitri) {
        this.vitri = vitri;
    }

    public String getIdloaicay() {
        return idloaicay;
    }

    public void setIdloaicay(String idloaicay) {
        this.idloaicay = idloaicay;
    }

    public String getIdgiaycn() {
        return idgiaycn;
    }

    public void setIdgiaycn(String idgiaycn) {
        this.idgiaycn = idgiaycn;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getIduser() {
        return iduser;
    }

    public void setIduser(String iduser) {
        this.iduser = iduser;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * The clusterer calls this to place the item. The anonymous TypeToken subclass keeps the
     * generic type List<LatLong> at runtime, which Gson needs in order to build LatLong elements
     * rather than untyped maps. Each parsed point becomes a LatLng in the same order before the
     * centre is taken.
     */
    @Override
    public LatLng getPosition() {
        Type typeString = new TypeToken<List<LatLong>>() {
        }.getType();
        List<LatLong> lat = new Gson().fromJson(vitri, typeString);
        List<LatLng> latLngList = new ArrayList<>();
        for(LatLong latLong: lat){
            latLngList.add(new LatLng(latLong.getLat(), latLong.getLng()));
        }
        return getPolygonCenterPoint(latLngList);
    }

    /**
     * Returns the centre of the smallest LatLngBounds that holds every point, not the polygon's
     * area centroid. For points (10,105), (12,107) and (11,106), the bounds span lat 10 to 12 and
     * lng 105 to 107, which gives (11,106). With an empty list, builder.build() throws
     * IllegalStateException because no point was included.
     */
    private LatLng getPolygonCenterPoint(List<LatLng> polygonPointsList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polygonPointsList.size(); i++) {
            builder.include(polygonPointsList.get(i));
        }
        LatLngBounds bounds = builder.build();
        return bounds.getCenter();
    }

    public int getLoaicaytrong() {
        return loaicaytrong;
    }

    public void setLoaicaytrong(int loaicaytrong) {
        this.loaicaytrong = loaicaytrong;
    }

    /**
     * Returns null, so the clustering library gets no title text for this item; getSnippet below
     * does the same for the snippet.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
