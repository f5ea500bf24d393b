/*
 * Stand-in for the gamepad link's native library (libremotesensor.so), which KeyMapping's
 * connect() and sockwrite() call. connect() opens TCP 127.0.0.1:6330, tells KeyMapping through
 * hasconnect(1), hands each read to sockread() until the peer closes and returns 0, or -1 when it
 * could not connect. sockwrite() writes the array on that socket.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <unistd.h>

static int sock = -1;

JNIEXPORT jint JNICALL Java_com_android_motionelf_KeyMapping_connect(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID hasconnect = (*env)->GetMethodID(env, cls, "hasconnect", "(B)V");
	jmethodID sockread = (*env)->GetMethodID(env, cls, "sockread", "([B)V");
	struct sockaddr_in addr = { 0 };
	char buf[256];
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	int n;

	addr.sin_family = AF_INET;
	addr.sin_port = htons(6330);
	addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	if (connect(fd, (struct sockaddr *)&addr, sizeof addr) < 0) {
		close(fd);
		return -1;
	}
	sock = fd;
	(*env)->CallVoidMethod(env, self, hasconnect, (jbyte)1);
	while (!(*env)->ExceptionCheck(env) && (n = read(fd, buf, sizeof buf)) > 0) {
		jbyteArray data = (*env)->NewByteArray(env, n);
		(*env)->SetByteArrayRegion(env, data, 0, n, (jbyte *)buf);
		(*env)->CallVoidMethod(env, self, sockread, data);
		(*env)->DeleteLocalRef(env, data);
	}
	sock = -1;
	close(fd);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_android_motionelf_KeyMapping_sockwrite(JNIEnv *env, jobject self, jbyteArray data)
{
	jsize length = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	int n = sock < 0 ? -1 : (int)write(sock, bytes, length);

	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return n;
}
