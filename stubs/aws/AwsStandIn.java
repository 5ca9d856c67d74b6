/*
 * Stand-in for AWS on this machine: Elastic Beanstalk (query protocol), S3 (PutObject) and IoT
 * (DescribeEndpoint), answering only the calls the UDW module makes, in the wire format the AWS SDK
 * for Java 1.x reads. S3 keeps what it is sent on disk. Elastic Beanstalk and IoT command other
 * machines, so they are plain stand-ins: applications, versions and environments live in memory,
 * and nothing is launched. Started by start.sh, which makes the key store and the regions file.
 * Each region is served on its own port, and a request's region is the one of the port it reached
 * (the SDK signs every request to an IP endpoint as us-east-1).
 *
 * Usage: java AwsStandIn.java DATA_DIR KEYSTORE PASSWORD REGION=PORT...
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AwsStandIn {

    private static final String EB_NAMESPACE = "http://elasticbeanstalk.amazonaws.com/docs/2010-12-01/";
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/]+)/[^/]+/[^/]+/([^/]+)/");
    private static final Pattern ENVIRONMENT_NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9-]{2,38}[A-Za-z0-9]");
    /** DescribeEnvironments calls that report an environment Launching or Updating before Ready. */
    private static final int LAUNCH_ROUNDS = 2;
    private static final String[] SOLUTION_STACKS = {
        "64bit Amazon Linux 2023 v5.4.0 running Tomcat 10 Corretto 17",
        "64bit Amazon Linux 2023 v4.3.0 running Docker",
        "64bit Amazon Linux 2023 v6.2.0 running Node.js 20"
    };

    private final Path s3Root;
    private final String region;
    /**
     * State lives in memory, one set per region port, is shared by every access key and is lost on
     * restart, whereas AWS keeps applications, versions, environments and events per account and
     * region.
     */
    private final Map<String, Map<String, String>> applications = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> versions = new HashMap<>();
    private final Map<String, Map<String, String>> environments = new LinkedHashMap<>();
    private final Map<String, Integer> describeRounds = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();

    private AwsStandIn(Path dataDir, String region) {
        this.s3Root = dataDir.resolve("s3");
        this.region = region;
    }

    public static void main(String[] args) throws Exception {
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        List<String> listening = new ArrayList<>();
        for (int i = 3; i < args.length; i++) {
            String[] regionAndPort = args[i].split("=", 2);
            AwsStandIn standIn = new AwsStandIn(Paths.get(args[0]), regionAndPort[0]);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(regionAndPort[1])), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", standIn::handle);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
            listening.add(regionAndPort[0] + " on https://127.0.0.1:" + regionAndPort[1]);
        }
        System.out.println("AWS stand-in listening: " + String.join(", ", listening));
    }

    /**
     * Routes by the service named in the request's signature scope.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Only the credential scope is parsed, for the access key and service; the signature
            // is never checked and any secret key works, whereas AWS rejects requests whose
            // Signature Version 4 signature does not verify.
            Matcher credential = CREDENTIAL.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            if (!credential.find()) {
                send(exchange, 403, "text/xml", "<Error><Code>MissingAuthenticationToken</Code><Message>Request is not signed.</Message></Error>");
                return;
            }
            String accessKey = credential.group(1);
            switch (credential.group(2)) {
                case "elasticbeanstalk":
                    handleElasticBeanstalk(exchange, accessKey);
                    break;
                case "s3":
                    handleS3(exchange);
                    break;
                case "iot":
                case "execute-api":
                    handleIot(exchange, accessKey);
                    break;
                default:
                    send(exchange, 400, "text/xml", "<Error><Code>UnknownService</Code><Message>Service " + credential.group(2) + " is not stood in for.</Message></Error>");
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            send(exchange, 500, "text/xml", "<Error><Code>InternalFailure</Code><Message>" + xml(ex.toString()) + "</Message></Error>");
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------- S3

    private void handleS3(HttpExchange exchange) throws IOException {
        String[] bucketAndKey = exchange.getRequestURI().getPath().substring(1).split("/", 2);
        if (!"PUT".equals(exchange.getRequestMethod()) || bucketAndKey.length < 2 || bucketAndKey[1].isEmpty()) {
            send(exchange, 501, "application/xml", "<Error><Code>NotImplemented</Code><Message>Only PutObject is stood in for.</Message></Error>");
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        Path target = s3Root.resolve(bucketAndKey[0]).resolve(bucketAndKey[1]).normalize();
        if (!target.startsWith(s3Root)) {
            send(exchange, 400, "application/xml", "<Error><Code>InvalidArgument</Code><Message>Invalid key.</Message></Error>");
            return;
        }
        // Bucket folders are made on demand, so a PutObject to any bucket name succeeds, whereas
        // S3 answers NoSuchBucket for a bucket that does not exist.
        Files.createDirectories(target.getParent());
        Files.write(target, body);
        exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
        send(exchange, 200, null, "");
    }

    // ---------------------------------------------------------------- IoT

    private void handleIot(HttpExchange exchange, String accessKey) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) || !"/endpoint".equals(exchange.getRequestURI().getPath())) {
            exchange.getResponseHeaders().set("x-amzn-ErrorType", "InvalidRequestException");
            send(exchange, 400, "application/json", "{\"message\":\"Only DescribeEndpoint is stood in for.\"}");
            return;
        }
        // The endpoint prefix comes from an MD5 of the access key, and the -ats form is returned
        // whatever endpointType the query asks for, whereas AWS gives an address tied to the
        // account.
        String prefix = md5Hex(accessKey.getBytes(StandardCharsets.UTF_8)).substring(0, 14);
        send(exchange, 200, "application/json", "{\"endpointAddress\":\"a" + prefix + "-ats.iot." + region + ".amazonaws.com\"}");
    }

    // ---------------------------------------------------------------- Elastic Beanstalk

    private synchronized void handleElasticBeanstalk(HttpExchange exchange, String accessKey) throws IOException {
        Map<String, String> params = formParameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String action = String.valueOf(params.get("Action"));
        StringBuilder result = new StringBuilder();
        switch (action) {
            case "CreateStorageLocation":
                // The bucket name's twelve-digit part comes from the access key's hashCode and no
                // bucket is created, whereas AWS uses the account ID and creates the bucket.
                result.append(element("S3Bucket", storageBucket(accessKey)));
                break;
            case "DescribeApplications":
                result.append("<Applications>");
                List<String> names = members(params, "ApplicationNames");
                for (Map<String, String> application : applications.values()) {
                    if (names.isEmpty() || names.contains(application.get("ApplicationName"))) {
                        result.append(member(application));
                    }
                }
                result.append("</Applications>");
                break;
            case "CreateApplication":
                String name = params.get("ApplicationName");
                if (applications.containsKey(name)) {
                    sendEbError(exchange, "InvalidParameterValue", "Application " + name + " already exists.");
                    return;
                }
                Map<String, String> application = new LinkedHashMap<>();
                application.put("ApplicationName", name);
                application.put("Description", params.getOrDefault("Description", ""));
                application.put("DateCreated", now());
                applications.put(name, application);
                result.append("<Application>").append(fields(application)).append("</Application>");
                break;
            case "CreateApplicationVersion":
                if (!applications.containsKey(params.get("ApplicationName"))) {
                    sendEbError(exchange, "InvalidParameterValue", "No Application named '" + params.get("ApplicationName") + "' found.");
                    return;
                }
                Map<String, String> version = new LinkedHashMap<>();
                version.put("ApplicationName", params.get("ApplicationName"));
                version.put("VersionLabel", params.get("VersionLabel"));
                version.put("DateCreated", now());
                versions.put(version.get("ApplicationName") + "/" + version.get("VersionLabel"), version);
                result.append("<ApplicationVersion>").append(fields(version))
                        .append("<SourceBundle>").append(element("S3Bucket", params.get("SourceBundle.S3Bucket")))
                        .append(element("S3Key", params.get("SourceBundle.S3Key"))).append("</SourceBundle></ApplicationVersion>");
                version.put("S3Bucket", params.get("SourceBundle.S3Bucket"));
                version.put("S3Key", params.get("SourceBundle.S3Key"));
                break;
            case "DescribeEnvironments":
                result.append("<Environments>");
                List<String> environmentNames = members(params, "EnvironmentNames");
                for (Map<String, String> environment : environments.values()) {
                    if ((environmentNames.isEmpty() || environmentNames.contains(environment.get("EnvironmentName")))
                            && matches(params, environment, "ApplicationName")) {
                        advance(environment);
                        result.append(member(environment));
                    }
                }
                result.append("</Environments>");
                break;
            case "CreateEnvironment":
                String environmentName = params.get("EnvironmentName");
                if (environmentName == null || !ENVIRONMENT_NAME.matcher(environmentName).matches()) {
                    sendEbError(exchange, "InvalidParameterValue", "Value " + environmentName + " at 'EnvironmentName' failed to satisfy constraint: "
                            + "it must be 4 to 40 letters, digits and hyphens, and cannot start or end with a hyphen.");
                    return;
                }
                if (environments.containsKey(environmentName)) {
                    sendEbError(exchange, "InvalidParameterValue", "Environment " + environmentName + " already exists.");
                    return;
                }
                Map<String, String> versionToRun = versions.get(params.get("ApplicationName") + "/" + params.get("VersionLabel"));
                if (versionToRun == null) {
                    sendEbError(exchange, "InvalidParameterValue", "No Application Version named '" + params.get("VersionLabel") + "' found.");
                    return;
                }
                Map<String, String> environment = new LinkedHashMap<>();
                environment.put("EnvironmentName", environmentName);
                environment.put("EnvironmentId", "e-" + UUID.randomUUID().toString().substring(0, 10));
                environment.put("ApplicationName", params.get("ApplicationName"));
                environment.put("VersionLabel", params.get("VersionLabel"));
                environment.put("SolutionStackName", params.get("SolutionStackName"));
                environment.put("Description", params.getOrDefault("Description", ""));
                environment.put("CNAME", environmentName + "." + region + ".elasticbeanstalk.com");
                environment.put("DateCreated", now());
                environment.put("Status", "Launching");
                environment.put("Health", "Grey");
                environments.put(environmentName, environment);
                deploy(environment, versionToRun, "createEnvironment is starting.");
                result.append(fields(environment));
                break;
            case "UpdateEnvironment":
                Map<String, String> existing = environments.get(params.get("EnvironmentName"));
                // Only the version label is taken from UpdateEnvironment; other parameters, such
                // as option settings, are ignored, whereas AWS applies them.
                Map<String, String> newVersion = existing == null ? null : versions.get(existing.get("ApplicationName") + "/" + params.get("VersionLabel"));
                if (newVersion == null) {
                    sendEbError(exchange, "InvalidParameterValue", "No Environment or Application Version found for " + params.get("EnvironmentName") + ".");
                    return;
                }
                existing.put("VersionLabel", params.get("VersionLabel"));
                existing.put("Status", "Updating");
                deploy(existing, newVersion, "Environment update is starting.");
                result.append(fields(existing));
                break;
            case "DescribeEvents":
                result.append("<Events>");
                for (int i = events.size() - 1; i >= 0; i--) {
                    Map<String, String> event = events.get(i);
                    if (matches(params, event, "ApplicationName") && matches(params, event, "EnvironmentName")
                            && (!params.containsKey("StartTime") || !Instant.parse(event.get("EventDate")).isBefore(Instant.parse(params.get("StartTime"))))) {
                        result.append(member(event));
                    }
                }
                result.append("</Events>");
                break;
            // Always the same three stacks, far fewer than AWS lists.
            case "ListAvailableSolutionStacks":
                result.append("<SolutionStacks>");
                for (String stack : SOLUTION_STACKS) {
                    result.append(element("member", stack));
                }
                result.append("</SolutionStacks>");
                break;
            // Any other action, such as TerminateEnvironment, is refused with InvalidAction,
            // though AWS supports it.
            default:
                sendEbError(exchange, "InvalidAction", "The action " + action + " is not valid for this web service.");
                return;
        }
        send(exchange, 200, "text/xml", "<" + action + "Response xmlns=\"" + EB_NAMESPACE + "\"><" + action + "Result>" + result
                + "</" + action + "Result>" + responseMetadata() + "</" + action + "Response>");
    }

    /**
     * Starts a deployment: an INFO event, then an ERROR event when the version's bundle is missing
     * or is not a web application (a zip holding WEB-INF/).
     */
    private void deploy(Map<String, String> environment, Map<String, String> version, String startMessage) {
        describeRounds.put(environment.get("EnvironmentName"), 0);
        addEvent(environment, "INFO", startMessage);
        Path bundle = s3Root.resolve(version.get("S3Bucket")).resolve(version.get("S3Key")).normalize();
        if (!Files.isRegularFile(bundle)) {
            addEvent(environment, "ERROR", "Failed to deploy application: the source bundle s3://" + version.get("S3Bucket") + "/" + version.get("S3Key") + " does not exist.");
        } else if (!isWebApplication(bundle)) {
            addEvent(environment, "ERROR", "Failed to deploy application: the source bundle is not a zip file holding a WEB-INF folder.");
        }
    }

    /**
     * Counts a DescribeEnvironments round; after LAUNCH_ROUNDS the environment is Ready.
     */
    private void advance(Map<String, String> environment) {
        String name = environment.get("EnvironmentName");
        // Readiness comes from counting matching DescribeEnvironments calls, not from elapsed
        // time. With LAUNCH_ROUNDS at 2, the third call after a deploy turns the environment Ready
        // and Green, even when deploy logged an ERROR; on AWS the status follows the real launch.
        int rounds = describeRounds.merge(name, 1, Integer::sum);
        if (rounds > LAUNCH_ROUNDS && !"Ready".equals(environment.get("Status"))) {
            environment.put("Status", "Ready");
            environment.put("Health", "Green");
            addEvent(environment, "INFO", "Environment " + name + " is Ready.");
        }
    }

    private void addEvent(Map<String, String> environment, String severity, String message) {
        Map<String, String> event = new LinkedHashMap<>();
        event.put("EventDate", now());
        event.put("Message", message);
        event.put("ApplicationName", environment.get("ApplicationName"));
        event.put("EnvironmentName", environment.get("EnvironmentName"));
        event.put("Severity", severity);
        events.add(event);
    }

    private static boolean isWebApplication(Path bundle) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(bundle)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().startsWith("WEB-INF/")) {
                    return true;
                }
            }
        } catch (IOException ex) {
            return false;
        }
        return false;
    }

    private String storageBucket(String accessKey) {
        long account = Math.abs((long) accessKey.hashCode()) % 1_000_000_000_000L;
        return String.format("elasticbeanstalk-%s-%012d", region, account);
    }

    private static void sendEbError(HttpExchange exchange, String code, String message) throws IOException {
        send(exchange, 400, "text/xml", "<ErrorResponse xmlns=\"" + EB_NAMESPACE + "\"><Error><Type>Sender</Type>" + element("Code", code)
                + element("Message", message) + "</Error>" + element("RequestId", UUID.randomUUID().toString()) + "</ErrorResponse>");
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> formParameters(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** Whether the request names no value for field, or the one that values holds. */
    private static boolean matches(Map<String, String> params, Map<String, String> values, String field) {
        return !params.containsKey(field) || params.get(field).equals(values.get(field));
    }

    private static List<String> members(Map<String, String> params, String listName) {
        List<String> values = new ArrayList<>();
        for (int i = 1; params.containsKey(listName + ".member." + i); i++) {
            values.add(params.get(listName + ".member." + i));
        }
        return values;
    }

    private static String member(Map<String, String> values) {
        return "<member>" + fields(values) + "</member>";
    }

    private static String fields(Map<String, String> values) {
        StringBuilder xml = new StringBuilder();
        values.forEach((name, value) -> xml.append("<").append(name).append(">").append(xml(value)).append("</").append(name).append(">"));
        return xml.toString();
    }

    private static String element(String name, String content) {
        return "<" + name + ">" + xml(content) + "</" + name + ">";
    }

    private static String responseMetadata() {
        return "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata>";
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    private static String xml(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
