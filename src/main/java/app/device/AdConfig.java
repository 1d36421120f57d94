package app.device;

public class AdConfig {
    public static String apiUrl = "https://service.example/ad";
}
